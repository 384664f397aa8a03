/*
 * Describes an effect with a fixed index and a settable start and end span.
 */
package c.h.a.d.media.overlay;

public interface TimedEffect {

    int getEffectIndex();

    void setStartF(float startF);

    float getStartF();

    void setEndF(float endF);

    float getEndF();
}
