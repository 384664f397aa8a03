/*
 * Applies Android media effects (android.media.effect) to the editor image through the renderer. A
 * menu item's id is its index in effectClasses, so the id, the icon in effectIcons, the label and
 * the parameter switch all key off that index. initEffectContext needs a current GL context on the
 * calling thread; it creates the EffectFactory, and while the factory is null, menu clicks and
 * restores do nothing. Choosing an item creates the effect with a default intensity and previews
 * it, the slider updates the intensity, confirm records an EffectState and cancel drops the
 * preview. restoreEffects replays the recorded states in order through applyEffectToCurrent.
 */
package photo.editor.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base2.ActivityRefs;
import app.collage.IdRes;
import app.collage.LayoutRes;
import app.collage.gl.BaseEditorGLSV;
import app.collage.operation.Operation;
import app.collage.model.menu.IconMenuItem;
import app.collage.model.menu.MenuItem;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import app.log.AppLog;
import app.util2.CrashReporter;
import editor.view.base.AbstractEditorHelper;
import editor.view.base.BaseEditorHelper;
import editor.view.base.factory.ViewFactory;

import java.util.ArrayList;
import java.util.List;

public class EffectPart extends AbstractEditorHelper implements View.OnClickListener, ViewFactory {
    /**
     * The live effect. It is released before each replacement and is made by the factory of
     * effectContext.
     */
    private Effect effect;
    private EffectFactory effectFactory;
    private EffectContext effectContext;
    /**
     * The EGL context that was current when effectContext was made; initEffectContext compares
     * against it to decide whether releasing is allowed.
     */
    private EGLContext effectGlContext;
    /**
     * Only names that EffectFactory reports as supported get a menu item. The two .FLIP_ names are
     * not class names; they are built as FlipEffect with a direction parameter.
     */
    private String[] effectClasses;
    private String[] effectIcons;
    /**
     * Confirmed effects in the order they were confirmed, replayed by restoreEffects.
     */
    protected List<EffectState> savedEffects;
    /**
     * Index into effectClasses of the effect being edited, or -1 when none is open.
     */
    protected int currentEffect;
    protected List<Operation> effectItems;
    /**
     * Slider value in the range 0..1, scaled per effect by applyCurrentParameter.
     */
    private float intensity;
    /**
     * Only copied into and out of EffectState; no effect parameter reads it.
     */
    private float secondaryIntensity;

    public EffectPart(EditorBaseActivity context, BaseEditorHelper globalContext, BaseEditorGLSV host) {
        super(context, globalContext, host);
        // When ActivityRefs.isReady, only the first 11 effects are offered. effectIcons keeps all
        // 20 entries, and they still line up because both arrays share the same order from the
        // start.
        if (ActivityRefs.isReady) {
            this.effectClasses = new String[]{
                    "android.media.effect.effects.AutoFixEffect",
                    "android.media.effect.effects.ColorTemperatureEffect",
                    "android.media.effect.effects.SaturateEffect",
                    "android.media.effect.effects.VignetteEffect",
                    "android.media.effect.effects.ContrastEffect",
                    "android.media.effect.effects.BrightnessEffect",
                    "android.media.effect.effects.TintEffect",
                    "android.media.effect.effects.SharpenEffect",
                    "android.media.effect.effects.GrainEffect",
                    "android.media.effect.effects.FisheyeEffect",
                    "android.media.effect.effects.FillLightEffect"};
        } else {
            this.effectClasses = new String[]{
                    "android.media.effect.effects.AutoFixEffect",
                    "android.media.effect.effects.ColorTemperatureEffect",
                    "android.media.effect.effects.SaturateEffect",
                    "android.media.effect.effects.VignetteEffect",
                    "android.media.effect.effects.ContrastEffect",
                    "android.media.effect.effects.BrightnessEffect",
                    "android.media.effect.effects.TintEffect",
                    "android.media.effect.effects.SharpenEffect",
                    "android.media.effect.effects.GrainEffect",
                    "android.media.effect.effects.FisheyeEffect",
                    "android.media.effect.effects.FillLightEffect",
                    ".FLIP_HEffect",
                    ".FLIP_VEffect",
                    "android.media.effect.effects.SepiaEffect",
                    "android.media.effect.effects.PosterizeEffect",
                    "android.media.effect.effects.NegativeEffect",
                    "android.media.effect.effects.LomoishEffect",
                    "android.media.effect.effects.GrayscaleEffect",
                    "android.media.effect.effects.DocumentaryEffect",
                    "android.media.effect.effects.CrossProcessEffect"
            };
        }
        this.effectIcons = new String[]{
                "effect_auto_fix",
                "effect_temperature",
                "effect_saturate",
                "effect_vignette",
                "effect_contrast",
                "effect_brightness",
                "effect_tint",
                "effect_sharpen",
                "effect_grain",
                "effect_fisheye",
                "effect_fill_light",
                "flip_h",
                "flip_v",
                "effect_sepia",
                "effect_posterize",
                "effect_negative",
                "effect_lomoish",
                "effect_grayscale",
                "effect_documentary",
                "effect_cross_process"};
        this.savedEffects = new ArrayList();
        this.effectItems = new ArrayList();
        this.currentEffect = -1;
    }

    /**
     * Takes the text between the last dot and the last "Effect", renames four long names and cuts
     * the rest to six characters. For example, "android.media.effect.effects.AutoFixEffect" gives
     * "AutoFi", and ".FLIP_HEffect" gives "FLIP_H".
     */
    private String effectLabel(int effectIndex) {
        if (effectIndex == -1) {
            return "";
        }
        String effectName = this.effectClasses[effectIndex];
        effectName = effectName.substring(effectName.lastIndexOf(".") + 1, effectName.lastIndexOf("Effect"));
        if (effectName.equals("ColorTemperature")) {
            return "Temp";
        }
        if (effectName.equals("Brightness")) {
            return "Bright";
        }
        if (effectName.equals("Grayscale")) {
            return "Gray";
        }
        if (effectName.equals("Posterize")) {
            return "Poster";
        }
        if (effectName.length() > 6) {
            return effectName.substring(0, 6);
        }
        return effectName;
    }

    private void buildEffectMenu() {
        if (this.pendingItems == null) {
            this.pendingItems = new ArrayList();
        }
        // Fills the menu once. After effectItems is populated on the first call with a factory,
        // later calls add nothing, and a call without a factory leaves only an empty pendingItems
        // list.
        if (this.effectItems.size() == 0 && this.effectFactory != null) {
            int i = 0;
            for (String effectName : this.effectClasses) {
                if (EffectFactory.isEffectSupported(effectName)) {
                    // The id is i, the index in effectClasses, not the menu position, so skipping
                    // unsupported effects does not shift later ids.
                    IconMenuItem item = new IconMenuItem(effectLabel(i), "menus/" + this.effectIcons[i] + ".png", i);
                    this.pendingItems.add(item);
                    this.effectItems.add(item);
                }
                i++;
            }
        }
    }

    private void applyCurrentParameter() {
        if (this.currentEffect != -1) {
            // Scale and strength take the intensity as it is. SaturateEffect maps it to -1..1 (0.8
            // gives 0.6), and contrast and brightness map it to 0..2 (0.7 gives 1.4). Effects
            // without a case, such as SepiaEffect, get no parameter.
            switch (this.effectClasses[this.currentEffect]) {
                case "android.media.effect.effects.AutoFixEffect":
                    this.effect.setParameter("scale", Float.valueOf(this.intensity));
                    return;
                case "android.media.effect.effects.ColorTemperatureEffect":
                    this.effect.setParameter("scale", Float.valueOf(this.intensity));
                    return;
                case "android.media.effect.effects.SaturateEffect":
                    this.effect.setParameter("scale", Float.valueOf((this.intensity * 2.0f) - 1.0f));
                    return;
                case "android.media.effect.effects.VignetteEffect":
                    this.effect.setParameter("scale", Float.valueOf(this.intensity));
                    return;
                case "android.media.effect.effects.ContrastEffect":
                    this.effect.setParameter("contrast", Float.valueOf(this.intensity * 2.0f));
                    return;
                case "android.media.effect.effects.BrightnessEffect":
                    this.effect.setParameter("brightness", Float.valueOf(this.intensity * 2.0f));
                    return;
                // Intensity 0 gives -16777216, 0.5 gives -8388608 after truncation, and 1 gives
                // -1.
                case "android.media.effect.effects.TintEffect":
                    // Maps the 0..1 intensity onto a packed color value.
                    this.effect.setParameter("tint", Integer.valueOf((int) ((this.intensity * 1.6777215E7f) + -1.6777216E7f)));
                    return;
                case "android.media.effect.effects.SharpenEffect":
                    this.effect.setParameter("scale", Float.valueOf(this.intensity));
                    return;
                case "android.media.effect.effects.FisheyeEffect":
                    this.effect.setParameter("scale", Float.valueOf(this.intensity));
                    return;
                case "android.media.effect.effects.FillLightEffect":
                    this.effect.setParameter("strength", Float.valueOf(this.intensity));
                    return;
                case "android.media.effect.effects.GrainEffect":
                    this.effect.setParameter("strength", Float.valueOf(this.intensity));
                    return;
                // Both flip entries use FlipEffect; the parameter chooses the axis, and the
                // intensity is not used.
                case ".FLIP_HEffect":
                    this.effect.setParameter("horizontal", Boolean.valueOf(true));
                    return;
                case ".FLIP_VEffect":
                    this.effect.setParameter("vertical", Boolean.valueOf(true));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Nothing is replayed without a factory. Each state overwrites intensity, secondaryIntensity
     * and currentEffect, so after the loop they hold the last state's values until onRestore
     * resets currentEffect.
     */
    protected void restoreEffects() {
        if (!(this.effectClasses == null || this.effectClasses.length <= 0 || this.effectFactory == null)) {
            for (EffectState saved : this.savedEffects) {
                this.intensity = saved.value1;
                this.secondaryIntensity = saved.value2;
                this.currentEffect = saved.command;
                AppLog.debugWithTag("PartHelper", "v1:" + this.intensity + " v2:" + this.secondaryIntensity + " curCmd:" + this.currentEffect);
                if (this.currentEffect != -1) {
                    // The previous effect is released before its replacement is created, so only
                    // one effect is alive at a time.
                    if (this.effect != null) {
                        this.effect.release();
                    }
                    String effectName = this.effectClasses[this.currentEffect];
                    if (effectName.contains(".FLIP_")) {
                        this.effect = this.effectFactory.createEffect("android.media.effect.effects.FlipEffect");
                    } else {
                        this.effect = this.effectFactory.createEffect(effectName);
                    }
                    applyCurrentParameter();
                    this.renderer.applyEffectToCurrent(this.effect);
                }
            }
        }
    }

    public void initEffectContext() {
        try {

            // The old context is released only in the GL context it was made in; a lost GL
            // context took its objects with it, and their ids may now name new ones.
            EGLContext current = EGL14.eglGetCurrentContext();
            if (this.effectContext != null) {
                if (current.equals(this.effectGlContext)) {
                    if (this.effect != null) {
                        this.effect.release();
                    }
                    this.effectContext.release();
                }
                // The fields are cleared even when release was skipped, so no object from the old
                // context is used again.
                this.effect = null;
                this.effectContext = null;
            }
            EffectContext localEffectContext = EffectContext.createWithCurrentGlContext();
            this.effectContext = localEffectContext;
            this.effectGlContext = current;
            effectFactory = localEffectContext.getFactory();
            // An effect still open gets its twin in the new context, so its panel keeps working.
            if (this.currentEffect != -1) {
                String effectName = this.effectClasses[this.currentEffect];
                this.effect = effectFactory.createEffect(effectName.contains(".FLIP_") ? "android.media.effect.effects.FlipEffect" : effectName);
            }
            AppLog.debugWithTag("PartHelper", "mEffectContext created");
        } catch (Exception e) {
            // A null factory turns off onMenuItemClicked and restoreEffects, and buildEffectMenu
            // then adds no entries.
            this.effectFactory = null;
            e.printStackTrace();
            CrashReporter.logMessage(this.renderer.getLogInfo().toString());
            CrashReporter.reportException(e);
        }
        // Runs after both success and failure; entries are added only on the first call that has a
        // factory.
        buildEffectMenu();
    }

    public void onRestore() {
        AppLog.debugWithTag("PartHelper", "restore effects");
        // Runs only when effects were recorded. Afterwards currentEffect is reset to -1 because
        // restoreEffects left it at the last replayed index.
        if (this.savedEffects.size() > 0) {
            restoreEffects();
            this.renderer.requestRender();
            this.currentEffect = -1;
        }
    }

    /**
     * Replaces the renderer that every later call targets; the effect objects are left as they
     * are.
     */
    public void setHost(BaseEditorGLSV host) {
        this.renderer = host;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View createView(int viewType, float intensity) {
        int layout;
        // viewType serves as the effect index for the title. Values under 10 get the adjust panel
        // and others the filter panel, and the seek-bar lookup is checked for null before use.
        if (viewType < 10) {
            layout = LayoutRes.effectAdjustPanel;
        } else {
            layout = LayoutRes.effectFilterPanel;
        }
        View localView = this.context.getLayoutInflater().inflate(layout, null);
        ((TextView) localView.findViewById(IdRes.effectTitle)).setText(effectLabel(viewType));
        View view = localView.findViewById(IdRes.effectSeekBar);
        if (view != null) {
            SeekBar seekBar = (SeekBar) view;
            // Intensity 0..1 maps to progress 0..100, so 0.8 gives 80.
            seekBar.setProgress((int) (100.0f * intensity));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The effect is re-applied only when the finger lifts, through
                    // onIntensityChanged; onProgressChanged feeds onSliderChanged, which does
                    // nothing here.
                    int progress = seekBar.getProgress();
                    onIntensityChanged(progress / 100.0f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    onSliderChanged(((float) progress) / 100.0f);
                }

            });
            seekBar.setOnTouchListener((v, event) -> {
                if (event.getAction() != 0) {
                    event.getAction();
                }
                // Returning false leaves the touch to the seek bar's own handling.
                return false;
            });
        }
        ImageButton cancelButton = localView.findViewById(IdRes.cancelButton);
        ImageButton okButton = localView.findViewById(IdRes.okButton);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        return localView;
    }

    @Override
    public void onIntensityChanged(float progress) {
        // Stores the intensity, sets it on the live effect and hands that effect to the renderer
        // as a preview.
        this.intensity = progress;
        applyCurrentParameter();
        this.renderer.applyEffect(this.effect);
    }

    @Override
    public void onMenuItemClicked(int i) {
        int index = i;
        AppLog.debugWithTag("PartHelper", "onMenuClick() position:" + index + " menu.size:" + this.pendingItems.size());
        // Nothing happens without a factory or when the position is outside the menu.
        if (index < this.pendingItems.size() && this.effectFactory != null) {
            int cmd = ((MenuItem) this.pendingItems.get(index)).getId();
            AppLog.debugWithTag("PartHelper", "onMenuClick() cmd:" + cmd);
            // Tapping the effect that is already open cancels it instead of reloading it.
            if (cmd == this.currentEffect) {
                onCancel();
            } else if (cmd != -1) {
                this.currentEffect = cmd;
                AppLog.debugWithTag("PartHelper", "onMenuClick() type:OP_TYPE_ADJUST" + this.currentEffect + " curOpType:" + getSelectedIndex());
                if (this.effect != null) {
                    this.effect.release();
                }
                String effectName = this.effectClasses[this.currentEffect];
                if (effectName.contains(".FLIP_")) {
                    this.effect = this.effectFactory.createEffect("android.media.effect.effects.FlipEffect");
                } else {
                    this.effect = this.effectFactory.createEffect(effectName);
                }
                // Default intensity for each adjustable effect.
                switch (effectName) {
                    case "android.media.effect.effects.AutoFixEffect":
                        this.intensity = 0.5f;
                        break;
                    case "android.media.effect.effects.ColorTemperatureEffect":
                        this.intensity = 0.8f;
                        break;
                    case "android.media.effect.effects.SaturateEffect":
                        this.intensity = 0.8f;
                        break;
                    case "android.media.effect.effects.VignetteEffect":
                        this.intensity = 0.5f;
                        break;
                    case "android.media.effect.effects.ContrastEffect":
                        this.intensity = 0.7f;
                        break;
                    case "android.media.effect.effects.BrightnessEffect":
                        this.intensity = 0.7f;
                        break;
                    case "android.media.effect.effects.TintEffect":
                        this.intensity = 0.5f;
                        break;
                    case "android.media.effect.effects.SharpenEffect":
                        this.intensity = 0.5f;
                        break;
                    case "android.media.effect.effects.FisheyeEffect":
                        this.intensity = 0.5f;
                        break;
                    case "android.media.effect.effects.FillLightEffect":
                        this.intensity = 0.5f;
                        break;
                    case "android.media.effect.effects.GrainEffect":
                        this.intensity = 0.5f;
                        break;

                }
                // Flips and the other effects without a case keep the previous intensity, and
                // applyCurrentParameter sets no intensity-based value for them.
                applyCurrentParameter();
                // The preview shows at once, while the panel opens only after the menu animation.
                renderer.applyEffect(effect);

                runAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // currentEffect and intensity are read when the animation ends, not when
                        // it started.
                        applyItemStyle(EffectPart.this, currentEffect + 4, currentEffect, intensity);
                    }
                });

            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.okButton) {
            onConfirm();
        } else if (id == IdRes.cancelButton) {
            // Drops the preview and resets currentEffect as onCancel does, but calls
            // super.onCancel directly, so an override of onCancel is bypassed on this path.
            this.currentEffect = -1;
            this.renderer.cancelEffect();
            super.onCancel();
        }
    }

    @Override
    public boolean onCancel() {
        AppLog.debugWithTag("PartHelper", "onCancel() cancel effect");
        this.currentEffect = -1;
        this.renderer.cancelEffect();
        return super.onCancel();
    }

    @Override
    public void onConfirm() {
        AppLog.debugWithTag("PartHelper", "onOK() confirm effect");
        // Records the confirmed index and values for restoreEffects. Because currentEffect is
        // reset afterwards, a second confirm would record -1, which restoreEffects skips.
        if (this.savedEffects != null) {
            EffectState state = new EffectState();
            state.value1 = this.intensity;
            state.value2 = this.secondaryIntensity;
            state.command = this.currentEffect;
            this.savedEffects.add(state);
        }
        this.currentEffect = -1;
        this.renderer.finishEffect();
        super.onConfirm();
    }

    @Override
    public void onSliderChanged(float progress) {
    }

    /**
     * One confirmed step: value1 is the intensity, value2 the secondary intensity, and command the
     * index in effectClasses.
     */
    public static class EffectState {
        float value1;
        float value2;
        int command;
    }
}
