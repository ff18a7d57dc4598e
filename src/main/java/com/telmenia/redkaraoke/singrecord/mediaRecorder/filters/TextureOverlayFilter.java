/*
 * Builds a GLSL fragment program that brightens and saturates the source image, shifts it toward
 * red and away from blue, and overlay-blends it with a second image read through uTexture. The
 * constructor prepends the uTexture declaration before calling buildFragmentShader, and
 * getFragmentShader returns the same text as one string, so the two must stay identical.
 * applyOverlayTexture decodes that image from a drawable resource once, creates GL texture names,
 * uploads it on texture unit 2 and points uTexture at that unit.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

public final class TextureOverlayFilter extends ShaderEffect{
	/**
	 * Decoded on the first applyOverlayTexture call and reused afterwards; stays null if decoding
	 * ran out of memory.
	 */
	private Bitmap overlayBitmap3;
	/**
	 * Filled by glGenTextures; only the second entry is bound and filled, and a non-zero second
	 * entry marks names to delete on the next call.
	 */
	private int[] textures = new int[2];
	private int textureHandle;
		
	public TextureOverlayFilter(GlRenderer inputFilter) {
		super(inputFilter);
		
		String overlayShaderString = "uniform sampler2D uTexture;\n";
		
		// BrightnessContrastSaturation mixes with factors above 1, which extrapolates. brt 1.3
		// multiplies the colour by 1.3, con 1.0 leaves it unchanged, and sat 1.3 pushes channels
		// 30 percent further from the luminance grey. Mid grey 0.5 becomes 0.65, and the red/blue
		// step then makes it (0.7475, 0.65, 0.52); nothing clamps these values.
		String overlayFunction = 
			"const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n\n" +
			"vec3 BrightnessContrastSaturation(vec3 color, float brt, float con, float sat)\n" +
			"{\n" +
			"\tvec3 black = vec3(0., 0., 0.);\n" +
			"\tvec3 middle = vec3(0.5, 0.5, 0.5);\n" +
			"\tfloat luminance = dot(color, W);\n" +
			"\tvec3 gray = vec3(luminance, luminance, luminance);\n" +
			"\t\n" +
			"\tvec3 brtColor = mix(black, color, brt);\n" +
			"\tvec3 conColor = mix(middle, brtColor, con);\n" +
			"\tvec3 satColor = mix(gray, conColor, sat);\n" +
			"\treturn satColor;\n" +
			"}\n\n" +
			
			"vec3 ovelayBlender(vec3 Color, vec3 filter){\n" +
			"\tvec3 filter_result;\n" +
			"\tfloat luminance = dot(filter, W);\n" +
			"\t\n" +
			"\tif(luminance < 0.5)\n" +
			"\t\tfilter_result = 2. * filter * Color;\n" +
			"\telse\n" +
			"\t\tfilter_result = 1. - (1. - (2. *(filter - 0.5)))*(1. - Color);\n" +
			"\t\t\n" +
			"\treturn filter_result;\n" +
			"}\n\n" +
			
			"void main()\n" +
			"{\n" + 
			"\t //get the pixel\n" +
			"     vec2 st = vTextureCoord.st;\n" +
			"     vec4 irgb = texture2D(sTexture, st);\n" +
			"     vec3 filter = texture2D(uTexture, st).rgb;\n" +
			"     \n" +
			"     //adjust the brightness/contrast/saturation\n" +
			"     float T_bright = 1.3;\n" +
			"     float T_contrast = 1.0;\n" +
			"     float T_saturation = 1.3;\n" +
			"     vec3 bcs_result = BrightnessContrastSaturation(irgb.rgb, T_bright, T_contrast, T_saturation);\n" +
			"     \n" +
			"     //more red, less blue\n" +
			"     vec3 rb_result = vec3(bcs_result.r*1.15, bcs_result.g, bcs_result.b*0.8);\n" +
			"     \n" +
			"     //add filter (overlay blending)\n" +
			"     vec3 after_filter = mix(rb_result, ovelayBlender(rb_result, filter), 0.8);\n" +
			"     \t\n" +
			"     vec4 new_color = vec4(after_filter, 1.);\n";
		// ovelayBlender branches on the overlay texel's luminance, not the image's. Below 0.5 it
		// gives 2·f·C, so f = 0.25 and C = 0.6 give 0.3. Otherwise it gives 1 − (2 − 2f)(1 − C),
		// which leaves C unchanged at f = 0.5 and gives 1 at f = 1. The final mix keeps 80 percent
		// of the blend.
		buildFragmentShader(overlayShaderString + overlayFunction);
	}	
	
	@Override
	public final String getFragmentShader(){
		return "uniform sampler2D uTexture;\n" +
			"const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n\n" +
			"vec3 BrightnessContrastSaturation(vec3 color, float brt, float con, float sat)\n" +
			"{\n" +
			"\tvec3 black = vec3(0., 0., 0.);\n" +
			"\tvec3 middle = vec3(0.5, 0.5, 0.5);\n" +
			"\tfloat luminance = dot(color, W);\n" +
			"\tvec3 gray = vec3(luminance, luminance, luminance);\n" +
			"\t\n" +
			"\tvec3 brtColor = mix(black, color, brt);\n" +
			"\tvec3 conColor = mix(middle, brtColor, con);\n" +
			"\tvec3 satColor = mix(gray, conColor, sat);\n" +
			"\treturn satColor;\n" +
			"}\n\n" +
			"vec3 ovelayBlender(vec3 Color, vec3 filter){\n" +
			"\tvec3 filter_result;\n" +
			"\tfloat luminance = dot(filter, W);\n" +
			"\t\n" +
			"\tif(luminance < 0.5)\n" +
			"\t\tfilter_result = 2. * filter * Color;\n" +
			"\telse\n" +
			"\t\tfilter_result = 1. - (1. - (2. *(filter - 0.5)))*(1. - Color);\n" +
			"\t\t\n" +
			"\treturn filter_result;\n" +
			"}\n\n" +
			"void main()\n" +
			"{\n" + 
			"\t //get the pixel\n" +
			"     vec2 st = vTextureCoord.st;\n" +
			"     vec4 irgb = texture2D(sTexture, st);\n" +
			"     vec3 filter = texture2D(uTexture, st).rgb;\n" +
			"     \n" +
			"     //adjust the brightness/contrast/saturation\n" +
			"     float T_bright = 1.3;\n" +
			"     float T_contrast = 1.0;\n" +
			"     float T_saturation = 1.3;\n" +
			"     vec3 bcs_result = BrightnessContrastSaturation(irgb.rgb, T_bright, T_contrast, T_saturation);\n" +
			"     \n" +
			"     //more red, less blue\n" +
			"     vec3 rb_result = vec3(bcs_result.r*1.15, bcs_result.g, bcs_result.b*0.8);\n" +
			"     \n" +
			"     //add filter (overlay blending)\n" +
			"     vec3 after_filter = mix(rb_result, ovelayBlender(rb_result, filter), 0.8);\n" +
			"     \t\n" +
			"     vec4 new_color = vec4(after_filter, 1.);\n";
	}
	
	// fija las texturas
	@Override
	protected final void applyOverlayTexture(){
		// An OutOfMemoryError anywhere in the block is caught and ignored, so the steps after the
		// failing one are skipped for this call.
		try{
			if(overlayBitmap3 == null)
				overlayBitmap3 = BitmapFactory.decodeResource(App.getCurrentActivity().getResources(), R.drawable.filter);
			
			super.applyOverlayTexture();
						
			textureHandle = program.getUniformLocation("uTexture");
		    
			// bind textures
			if(textures[1] != 0)
				GLES20.glDeleteTextures(2, textures, 0);
			// On the first call both entries are 0 and nothing is deleted. Later calls release the
			// previous pair first, so repeated calls do not pile up texture names.
			GLES20.glGenTextures(2, textures, 0);
	
			// The filter parameters apply to textures[1] on whatever unit is active here. Binding
			// it again after selecting unit 2 makes it the target of the upload.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR); 
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		   
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
	        flushRenderer();

	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, overlayBitmap3, 0);
	        flushRenderer();
	        
	        // Points uTexture at unit 2, matching GL_TEXTURE2 above; glUniform1i writes to the
	        // program currently in use.
	        GLES20.glUniform1i(textureHandle, 2);
	        flushRenderer();	
	        
		}catch(OutOfMemoryError e){}
	}
}
