/*
 * Builds a GLSL fragment program that ripples the source image with a small sine displacement,
 * draws black outlines where the local gradient is strong, and posterizes the result to eleven
 * levels per channel. The constructor hands the text to buildFragmentShader from ShaderEffect and
 * getFragmentShader returns an identical copy, so a change to the GLSL has to be made in both
 * strings to keep them matching. The text reads sTexture and vTextureCoord without declaring them.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

public final class CircularWarpFilter extends ShaderEffect{
	
	public CircularWarpFilter(GlRenderer inputFilter) {
		super(inputFilter);
		
		// circular shifts x by sin(80·y)·0.003, then y by sin(80·x)·0.003 using the already
		// shifted x. Each offset stays within ±0.003 and repeats every 2π/80 ≈ 0.0785, about 12.7
		// ripples across the image. At y = π/160 ≈ 0.0196 the sine is 1 and x moves the full
		// 0.003. The nine samples form a 3×3 block around p.
		String overlayFunction = 
			"vec2 circular(vec2 position){\n" +
			"\tvec2 p = position;\n" +
			"\tp.x = p.x + sin(p.y*80.)*0.003;\n" +
			"\tp.y = p.y + sin(p.x*80.)*0.003;\n" +
			"\n" +
			"\treturn p;\n" +
			"}\n" +
			"\n" +
			"void main(){\n" +
			"\tvec3 color;\t\n" +
			"\tvec2 p = circular(vTextureCoord);\n" +
			"\t\n" +
			"\t//find the edge and draw\n" +
			"\tvec3 border;\t\n" +
			"\tfloat dx = 1./720.;\n" +
			"\tfloat dy = 1./720.;\n" +
			"\tvec3 sample0 = texture2D(sTexture, vec2(p.x - dx, p.y + dy)).rgb;\n" +
			"\tvec3 sample1 = texture2D(sTexture, vec2(p.x - dx, p.y)).rgb;\n" +
			"\tvec3 sample2 = texture2D(sTexture, vec2(p.x - dx, p.y - dy)).rgb;\n" +
			"\tvec3 sample3 = texture2D(sTexture, vec2(p.x, p.y + dy)).rgb;\n" +
			"\tvec3 sample4 = texture2D(sTexture, vec2(p.x, p.y)).rgb;\n" +
			"\tvec3 sample5 = texture2D(sTexture, vec2(p.x, p.y - dy)).rgb;\n" +
			"\tvec3 sample6 = texture2D(sTexture, vec2(p.x + dx, p.y + dy)).rgb;\n" +
			"\tvec3 sample7 = texture2D(sTexture, vec2(p.x + dx, p.y)).rgb;\n" +
			"\tvec3 sample8 = texture2D(sTexture, vec2(p.x + dx, p.y - dy)).rgb;\n" +
			"\n" +
			"\t//color = (sample0 + sample1 + sample2 + sample3 + sample4 + sample5 + sample6 + sample7 + sample8) / 9.0;\n" +
			"\n" +
			"\tvec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
			"\tvec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
			"\n" +
			"\tborder = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
			"\n" +
			"\tif (border.r > 0.5 || border.g > 0.5 || border.b > 0.5){\n" +
			"\t\tcolor = vec3(0.0) ;\n" +
			"\t}else{\n" +
			"\t\tcolor = texture2D(sTexture, p).rgb;\n" +
			"\t}\n" +
			"\t\n" +
			"\tcolor = floor(color * 10.0) * 0.1;\n" +
			"\t\n" +
			"\tvec4 new_color = vec4(color, 1.0);\n";
		
		// In the shader, a pixel turns black when any channel of the gradient length exceeds 0.5.
		// A flat patch gives 0 and keeps its colour, while a jump from 0 to 1 between the rows at
		// y−dy and y+dy gives horizEdge = 3 and is outlined. floor(color*10)*0.1 then quantizes,
		// so 0.57 becomes 0.5 and 1.0 stays 1.0.
		buildFragmentShader(overlayFunction);
	}
	
	@Override
	public final String getFragmentShader(){
		// Edges are sampled around the warped p, so outlines follow the ripple. dx and dy of 1/720
		// equal one texel only for a texture 720 pixels across.
		return "vec2 circular(vec2 position){\n" +
		  "\tvec2 p = position;\n" +
		  "\tp.x = p.x + sin(p.y*80.)*0.003;\n" +
		  "\tp.y = p.y + sin(p.x*80.)*0.003;\n" +
		  "\n" +
		  "\treturn p;\n" +
		  "}\n" +
		  "\n" +
		  "void main(){\n" +
		  "\tvec3 color;\t\n" +
		  "\tvec2 p = circular(vTextureCoord);\n" +
		  "\t\n" +
		  "\t//find the edge and draw\n" +
		  "\tvec3 border;\t\n" +
		  "\tfloat dx = 1./720.;\n" +
		  "\tfloat dy = 1./720.;\n" +
		  "\tvec3 sample0 = texture2D(sTexture, vec2(p.x - dx, p.y + dy)).rgb;\n" +
		  "\tvec3 sample1 = texture2D(sTexture, vec2(p.x - dx, p.y)).rgb;\n" +
		  "\tvec3 sample2 = texture2D(sTexture, vec2(p.x - dx, p.y - dy)).rgb;\n" +
		  "\tvec3 sample3 = texture2D(sTexture, vec2(p.x, p.y + dy)).rgb;\n" +
		  "\tvec3 sample4 = texture2D(sTexture, vec2(p.x, p.y)).rgb;\n" +
		  "\tvec3 sample5 = texture2D(sTexture, vec2(p.x, p.y - dy)).rgb;\n" +
		  "\tvec3 sample6 = texture2D(sTexture, vec2(p.x + dx, p.y + dy)).rgb;\n" +
		  "\tvec3 sample7 = texture2D(sTexture, vec2(p.x + dx, p.y)).rgb;\n" +
		  "\tvec3 sample8 = texture2D(sTexture, vec2(p.x + dx, p.y - dy)).rgb;\n" +
		  "\n" +
		  "\t//color = (sample0 + sample1 + sample2 + sample3 + sample4 + sample5 + sample6 + sample7 + sample8) / 9.0;\n" +
		  "\n" +
		  "\tvec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
		  "\tvec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
		  "\n" +
		  "\tborder = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
		  "\n" +
		  "\tif (border.r > 0.5 || border.g > 0.5 || border.b > 0.5){\n" +
		  "\t\tcolor = vec3(0.0) ;\n" +
		  "\t}else{\n" +
		  "\t\tcolor = texture2D(sTexture, p).rgb;\n" +
		  "\t}\n" +
		  "\t\n" +
		  "\tcolor = floor(color * 10.0) * 0.1;\n" +
		  "\t\n" +
		  "\tvec4 new_color = vec4(color, 1.0);\n";
	}
	
}
