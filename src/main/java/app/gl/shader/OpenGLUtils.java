/*
 * Static helpers that create, fill and delete GLES 2.0 textures, attach a texture to a framebuffer
 * and compile shaders, reporting GL failures to AppLog and CrashReporter. Every method issues GL
 * calls, so it must run on the thread whose GL context is current. createFboTexture and
 * loadTexture build on the private createTexture, which leaves its new texture bound to
 * GL_TEXTURE_2D so that the upload that follows lands in it. Several methods append diagnostics to
 * a caller's StringBuilder, so one builder can collect the history of a whole setup sequence
 * before it is sent with CrashReporter.logMessage.
 */
package app.gl.shader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.collage.gl.CmGLSurfaceView;
import app.log.AppLog;
import app.util.BitmapIO;
import app.util.FileUtils;
import app.util2.CrashReporter;

import java.io.File;

import static android.opengl.GLES20.*;

public class OpenGLUtils 
{
	/**
	 * Stores the driver's GL_MAX_TEXTURE_SIZE in the shared static
	 * CmGLSurfaceView.screenMatchedRatio, so other code reading that field sees the limit of the
	 * current context.
	 */
	public static void queryMaxTextureSize()
	{
		int[] maxTextureSize = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		// A zero or negative reading falls back to 512; a driver reporting 4096 stores 4096.
		if( maxTextureSize[0] != 0 && maxTextureSize[0] > 0)
			CmGLSurfaceView.screenMatchedRatio=maxTextureSize[0];
		else
			CmGLSurfaceView.screenMatchedRatio = 512;

		AppLog.debugWithTag("OpenGLUtils: ", "CmGLSV.onSurfaceCreated() maxTextureSize:"+ CmGLSurfaceView.screenMatchedRatio);
	}

	/**
	 * Allocates an RGBA texture of the given size with no pixel data, binds fboId and attaches the
	 * texture as its color attachment 0, leaving both bound. The texture id is returned even when
	 * the framebuffer is incomplete; that case is only logged and reported. For 1080x1920 the
	 * allocation is 1080*1920*4 = 8,294,400 bytes.
	 */
	public static int createFboTexture(int previewWidth,int previewHeight, int fboId, StringBuilder logBuilder)
	{
		int fboTextureId= createTexture();
		glTexImage2D(GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
				previewWidth, previewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

		glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);

		glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GL_TEXTURE_2D, fboTextureId, 0);

		// Completeness is checked only after attaching, because the texture's size and format
		// count only once it is attached.
		final int fbStatus = glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

		String message;
		if(fbStatus == GLES20.GL_FRAMEBUFFER_COMPLETE)
		{
			AppLog.debugWithTag("OpenGLUtils: ", "\tFBO setup successfully. fboTextureId:"+fboTextureId);
		}
		else
		{
			message= " OpenGLUtils.createFBOTexture() Error:"+fbStatus ;

			AppLog.debugWithTag("OpenGLUtils: ", message);
			logBuilder.append(" OpenGLUtils.createFBOTexture():");
			logBuilder.append(message);
			CrashReporter.logMessage(logBuilder.toString());
			CrashReporter.reportException(new Exception("OpenGLUtils.createFBOTexture() glError:" + fbStatus));
		}
		return fboTextureId;


	}

	/**
	 * Creates an external OES texture with linear filtering and edge clamping.
	 * A GL error is appended to logBuilder and reported.
	 */
	public static int createOesTexture(StringBuilder logBuilder)
	{
		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);


			int textureId = texture[0];

		// External OES textures are sampled through samplerExternalOES, as in the OES shaders of
		// ShaderConstants, and allow only linear or nearest filtering with clamp-to-edge wrapping,
		// which these parameters set.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);


		// glGetError returns the oldest unread error flag, so an error left by an earlier call on
		// this context is reported here too.
		int glError = glGetError();
		if (glError != GL_NO_ERROR)
		{
			String message = " OpenGLUtils.createOESTexture() " + glError;
			logBuilder.append(message);
			AppLog.errorWithTag("OpenGLUtils: ", message);
			CrashReporter.logMessage(logBuilder.toString());
			CrashReporter.reportException(new Exception("OpenGLUtils.createOESTexture() glError:" + glError));
		}

		return textureId;
	}

	/**
	 * Generates one 2D texture, binds it and sets linear filtering with edge clamping; in GLES 2.0
	 * non-power-of-two sizes such as 1080x1920 are usable only with clamp-to-edge and no mipmaps,
	 * which these settings meet. Callers rely on the texture staying bound. Errors are reported
	 * but the id is still returned.
	 */
	private static int createTexture()
	{
		int[] textures = new int[1];
		glGenTextures(1, textures, 0);
		int textureId = textures[0];

		glBindTexture(GL_TEXTURE_2D, textureId);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, (float) GL_LINEAR);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER,
				(float) GL_LINEAR);

		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

		int glError = glGetError();
		if (glError != GL_NO_ERROR)
		{
			String message= " OpenGLUtils.createTexture() " + glError;
			AppLog.errorWithTag("OpenGLUtils: ", message);
			CrashReporter.logMessage(message);
			CrashReporter.reportException(new Exception("OpenGLUtils.createTexture() glError:" + glError));
		}
		return textureId;
	}

    /**
     * Ids of zero or less are skipped, so the -1 that loadTexture returns on failure causes no GL
     * call. The temporary array means the caller's own variable keeps its old value.
     */
    public static void deleteTexture(int textureId)
	{
		AppLog.debugWithTag("OpenGLUtils: ", "deleteTexture() textureId:"+textureId);
		if(textureId > 0)
			deleteTextures(new int[] {textureId});
    }

    public static void deleteTextures(int[] textureIds)
    {
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
		for(int i=0; i< textureIds.length ; i++)
		{
			AppLog.debugWithTag("OpenGLUtils: ", "deleteTexture:"+textureIds[i]);
			// Each entry is overwritten with -1 so the caller's array no longer holds freed names,
			// and a later deleteTexture on them does nothing.
			textureIds[i] = -1;
		}
    }

	/**
	 * Returns the compiled shader object, or 0 when compilation fails, since 0 is never a valid
	 * shader name. On failure the info log, status and full GLSL source go into logBuilder and the
	 * shader is deleted; in both cases " shader:" and the result are appended.
	 */
	public static int compileShader(int type, String source, StringBuilder logBuilder)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		{
			int[] shaderInfo = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, shaderInfo, 0);

			if (shaderInfo[0] != GLES20.GL_TRUE)
			{
				String log = GLES20.glGetShaderInfoLog(shader);
				AppLog.errorWithTag("OpenGLUtils: ", "glGetShaderInfoLog(): " + log);
				logBuilder.append(" Log:").append(log)
						.append(" ShaderId:").append(shader)
						.append(" type:").append(type)
						.append(" CompileStatus:").append(shaderInfo[0])
						.append(" GLSL:").append(source);

				GLES20.glDeleteShader(shader);

				shader = 0;
			}
		}
		logBuilder.append(" shader:").append(shader);
		return shader;
	}

	/**
	 * Uploads a bitmap into a new GL_TEXTURE_2D texture and returns its id, or -1 when the bitmap
	 * is null or recycled, or when both the upload and the fallback upload fail. The caller's
	 * bitmap is not recycled here; only the converted copy and the error bitmap are.
	 */
	public static int loadTexture(Bitmap texBitmap)
	{
		int textureId;
		Bitmap bitmap = texBitmap;
		if (bitmap != null && !bitmap.isRecycled())
		{
			textureId= createTexture();
			Bitmap converted = null;
			// A bitmap without a config is re-encoded through a temporary JPEG file before upload.
			if(bitmap.getConfig()==null)
			{
				try
				{
					File invalidJpgFile = FileUtils.getCacheFileKeep("invalid.jpg");

					BitmapIO.writeBitmap(bitmap, invalidJpgFile.getAbsolutePath());
					// If writing or reading throws, the exception is reported and the original
					// configless bitmap is uploaded anyway.
					converted = BitmapIO.readBitmap(Uri.fromFile(invalidJpgFile), 512, 512);
					bitmap=converted;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					CrashReporter.reportException(e);
				}
			}

			int bitmapFormat = GLES20.GL_RGBA;
			if (bitmap.getConfig() == Bitmap.Config.ALPHA_8)
			{
				bitmapFormat = GLES20.GL_ALPHA;
				// Rows of 1-byte alpha pixels need not be 4-byte aligned: a 101-pixel-wide ALPHA_8
				// bitmap has 101-byte rows, which the default alignment of 4 would misread. The
				// alignment is not restored, so it stays 1 for later uploads on this context.
				GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			}

			boolean hadException = false;
			int glError = 0;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			try
			{
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapFormat, bitmap, 0);

				glError = glGetError();
				if (glError != GL_NO_ERROR)
				{
					String message = "OpenGLUtils.LoadTexture: bitmap.getConfig():"+bitmap.getConfig()+" bitmapFormat:"+bitmapFormat+ " width:" + width + " height:" + height + " glTexImage2D() " +GLUtils.getEGLErrorString(glError);
					AppLog.errorWithTag("OpenGLUtils: ", message);
					CrashReporter.logMessage(message );
					CrashReporter.reportException(new Exception("OpenGLUtils.loadTexture() glError:" + glError));
					hadException = true;
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				CrashReporter.logMessage("OpenGLUtils.LoadTexture(): bitmap.getConfig():"+bitmap.getConfig()+ " width:" + width + " height:" + height + " bitmapFormat:"+bitmapFormat);
				CrashReporter.reportException(e);
				hadException = true;
			}

			// The converted copy is owned here and is freed once GL has copied its pixels, whether
			// the upload succeeded or not.
			if (converted != null && !converted.isRecycled())
				converted.recycle();
			// On failure, upload the error bitmap into a fresh texture instead.
			if( hadException)
			{
				bitmap = BitmapIO.createErrorBitmap();
				try
				{
					// The first texture is discarded and a fresh one is created, which also
					// rebinds GL_TEXTURE_2D before the fallback upload.
					OpenGLUtils.deleteTexture(textureId);
					textureId= createTexture();
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, 0);

					glError = glGetError();
					if (glError != GL_NO_ERROR)
					{
						String message = "OpenGLUtils.LoadTexture again, still error. " + GLUtils.getEGLErrorString(glError);
						AppLog.errorWithTag("OpenGLUtils: ", message );
						CrashReporter.logMessage( message );
						OpenGLUtils.deleteTexture(textureId);
						textureId = -1;
					}
				} catch(Exception e)
				{
					e.printStackTrace();
					CrashReporter.logMessage("OpenGLUtils.LoadTexture again, still error. ");
					CrashReporter.reportException(e);
					OpenGLUtils.deleteTexture(textureId);
					textureId = -1;
				}
				// The error bitmap can be recycled here because texImage2D has already copied its
				// pixels into GL.
				bitmap.recycle();
			}

		}
		else
			textureId = -1;

		AppLog.debugWithTag("OpenGLUtils: ", "OpenGLUtils.loadTexture() textureId:"+textureId);
		return textureId;
	}

}
