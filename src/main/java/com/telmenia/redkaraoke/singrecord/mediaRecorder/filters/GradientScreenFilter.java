/*
 * Builds a GLSL fragment program that lightens the source image by screen-blending a fixed
 * pink-to-purple gradient at 0.4 strength and then raises contrast. The constructor passes the
 * text to buildFragmentShader from ShaderEffect and getFragmentShader returns the same text, so
 * the two strings must be kept identical.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

public final class GradientScreenFilter extends ShaderEffect{
		
	public GradientScreenFilter(GlRenderer inputFilter) {
		super(inputFilter);
		
		// RandomGradientWarm depends only on the texture coordinate: red and green run with y and
		// blue with x, from pink at 0 to purple at 1. At y = 0 red is 213/255 ≈ 0.835, and at y =
		// 1 it is 180/255 ≈ 0.706. Screen blending gives 1 − (1 − 0.4·m)(1 − c), which never falls
		// below c; with c = 0.5 and m = 0.835 it yields about 0.667.
		String overlayFunction =
			  "//Color gradient\n" +
			  "vec4 RandomGradientWarm() {\n" +
			  "\n" +
			  "\tvec4 color;\n" +
			  "  \tvec3 purple = vec3(180./255., 151./255., 202./255.);\n" +
			  "  \tvec3 pink = vec3(213./255., 66./255., 108./255.);\n" +
			  "\n" +
			  "  \tcolor.r = vTextureCoord.y * (purple.r - pink.r) + pink.r;\n" +
			  "  \tcolor.g = vTextureCoord.y * (purple.g - pink.g) + pink.g;\n" +
			  "  \tcolor.b = vTextureCoord.x * (purple.b - pink.b) + pink.b;\n" +
			  "\tcolor.a = 1.;\n" +
			  "\t\n" +
			  "\treturn color;\n" +
			  "\n" +
			  "}\n" +
			  "\n" +
			  "//Screen blend\n" +
			  "vec3 ScreenBlend(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n" +
			  "\treturn 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n" +
			  "}\n" +
			  "\n" +
			  "//contrast adjust\n" +
			  "vec3 contrast(vec3 color, float contrast) {\n" +
			  "\tconst float PI = 3.14159265;\n" +
			  "\treturn min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
			  "}\n" +
			  "\n" +
			  "void main() {\n" +
			  "\tvec3 color = texture2D(sTexture, vTextureCoord).rgb;\n" +
			  "\tvec4 layer_color = RandomGradientWarm();\n" +
			  "\t\n" +
			  "\tcolor = ScreenBlend(layer_color.rgb,  .4,  color);\n" +
			  "\t\n" +
			  "\tcolor = contrast(color.rgb, 0.2);\n" +
			  "\t\n" +
			  "\tvec4 new_color = vec4(color, 1.0);\n";
		// contrast scales the distance from 0.5 by tan(1.2·π/4) ≈ 1.376, so 0.667 becomes about
		// 0.730. min caps the result at 1 but nothing bounds it below, so inputs under about 0.137
		// come out negative.
		buildFragmentShader(overlayFunction);
	}
	
	@Override
	public final String getFragmentShader(){		
		return  "//Color gradient\n" +
		  "vec4 RandomGradientWarm() {\n" +
		  "\n" +
		  "\tvec4 color;\n" +
		  "  \tvec3 purple = vec3(180./255., 151./255., 202./255.);\n" +
		  "  \tvec3 pink = vec3(213./255., 66./255., 108./255.);\n" +
		  "\n" +
		  "  \tcolor.r = vTextureCoord.y * (purple.r - pink.r) + pink.r;\n" +
		  "  \tcolor.g = vTextureCoord.y * (purple.g - pink.g) + pink.g;\n" +
		  "  \tcolor.b = vTextureCoord.x * (purple.b - pink.b) + pink.b;\n" +
		  "\tcolor.a = 1.;\n" +
		  "\t\n" +
		  "\treturn color;\n" +
		  "\n" +
		  "}\n" +
		  "\n" +
		  "//Screen blend\n" +
		  "vec3 ScreenBlend(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n" +
		  "\treturn 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n" +
		  "}\n" +
		  "\n" +
		  "//contrast adjust\n" +
		  "vec3 contrast(vec3 color, float contrast) {\n" +
		  "\tconst float PI = 3.14159265;\n" +
		  "\treturn min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
		  "}\n" +
		  "\n" +
		  "void main() {\n" +
		  "\tvec3 color = texture2D(sTexture, vTextureCoord).rgb;\n" +
		  "\tvec4 layer_color = RandomGradientWarm();\n" +
		  "\t\n" +
		  "\tcolor = ScreenBlend(layer_color.rgb,  .4,  color);\n" +
		  "\t\n" +
		  "\tcolor = contrast(color.rgb, 0.2);\n" +
		  "\t\n" +
		  "\tvec4 new_color = vec4(color, 1.0);\n";
	}	
}
