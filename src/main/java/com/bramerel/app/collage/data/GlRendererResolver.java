package com.bramerel.app.collage.data;

/**
 * Tells from the GL_RENDERER name whether the GPU is a real one. Software renderers draw the
 * patterns that sample the picture several times too slowly, so they get the plain ones only.
 */
public final class GlRendererResolver {

    private static final String[] SOFTWARE_RENDERERS = {"swiftshader", "llvmpipe", "softpipe", "android emulator"};

    private GlRendererResolver() {
    }

    /** An empty or unknown name counts as a real GPU. */
    public static boolean resolve(String glRenderer) {
        if (glRenderer == null) {
            return true;
        }
        String name = glRenderer.toLowerCase();
        for (String software : SOFTWARE_RENDERERS) {
            if (name.contains(software)) {
                return false;
            }
        }
        return true;
    }
}
