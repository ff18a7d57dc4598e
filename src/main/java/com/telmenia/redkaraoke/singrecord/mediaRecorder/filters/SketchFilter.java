/*
 * Builds a GLSL fragment program that turns the source image into a pencil-style drawing. Pixels
 * where the 3×3 gradient is strong become black, and the rest get one of three fills chosen by the
 * centre pixel's luminance: near-black, a diagonal stripe pattern, or white. The constructor
 * passes the text to buildFragmentShader from ShaderEffect and getFragmentShader returns an
 * identical copy, so edits must go into both strings.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

public final class SketchFilter extends ShaderEffect{
	
	public SketchFilter(GlRenderer inputFilter) {
		super(inputFilter);
		
		// W holds luminance weights that sum to 1.0, so a grey vec3 keeps its value under
		// dot(color, W). StripsPattern scales coordinates by 500 about the centre and projects
		// them on a direction 0.7 rad from the x axis. 1 − cos of that projection lies in 0..2 and
		// gives light 220/255 when above 0.5, i.e. when cos < 0.5, which holds for two thirds of
		// each 2π period; otherwise it gives 120/255. One period spans 2π/500 ≈ 0.0126 in texture
		// units, roughly 80 stripes across the image.
		String sketchFunction = 
			  "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n\n" +
			  "vec3 StripsPattern(vec2 position)\n" +
			  "{\n" +
			  "\tvec2 p = (position - 0.5) * 500.;\n" +
			  "\n" +
			  "\tfloat angle = 0.7;\n" +
			  "\tvec2 direction = vec2(cos(angle), sin(angle));\n" +
			  "\n" +
			  "\tfloat brightness = cos(dot(p, direction)); \n" +
			  "\tvec3 color = vec3(1.-brightness);\n" +
			  "\t\n" +
			  "\t\n" +
			  "\tfloat gray = dot(color, W);\n" +
			  "\tif(gray > 0.5)\n" +
			  "\t\treturn vec3(220./255., 220./255., 220./255.);\n" +
			  "\telse\n" +
			  "\t\treturn vec3(120./255., 120./255., 120./255.);\n" +
			  "}\n" +
			  "\n" +
			  "void main()\n" +
			  "{\n" +
			  "\tvec3 color;\t\n" +
			  "\t\n" +
			  "\t//find the edge and draw\n" +
			  "\tvec3 border;\t\n" +
			  "\tfloat dx = 1./720.;\n" +
			  "\tfloat dy = 1./720.;\n" +
			  "\tvec3 sample0 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y + dy)).rgb;\n" +
			  "\tvec3 sample1 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y)).rgb;\n" +
			  "\tvec3 sample2 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y - dy)).rgb;\n" +
			  "\tvec3 sample3 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y + dy)).rgb;\n" +
			  "\tvec3 sample4 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y)).rgb;\n" +
			  "\tvec3 sample5 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y - dy)).rgb;\n" +
			  "\tvec3 sample6 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y + dy)).rgb;\n" +
			  "\tvec3 sample7 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y)).rgb;\n" +
			  "\tvec3 sample8 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y - dy)).rgb;\n" +
			  "\n" +
			  "\tvec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
			  "\tvec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
			  "\n" +
			  "\tborder = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
			  "\t\n" +
			  "\tfloat gray = dot(sample4, W);\n" +
			  "\n" +
			  "\tif (border.r > 0.5 || border.g > 0.5 || border.b > 0.5){\n" +
			  "\t\tcolor = vec3(0.0) ;\n" +
			  "\t}else{\n" +
			  "\t\tif(gray < 0.25)\n" +
			  "\t\t\tcolor = vec3(20./255., 20./255., 20./255.);\n" +
			  "\t\telse if(gray >= 0.25 && gray < 0.4)\n" +
			  "\t\t\tcolor = StripsPattern(vTextureCoord);\n" +
			  "\t\telse \n" +
			  "\t\t\tcolor = vec3(1.);\n" +
			  "\t}\n" +
			  "\t\n" +
			  "\tvec4 new_color = vec4(color, 1.0);\n";
		// In main, a pixel whose gradient length exceeds 0.5 in any channel turns black before
		// luminance is checked. Otherwise gray, taken from the centre sample, picks the fill: 0.2
		// gives 20/255, 0.3 falls in [0.25, 0.4) and gets the stripes, and 0.4 or more gives
		// white. Sampling uses vTextureCoord directly, with dx and dy of 1/720.
		buildFragmentShader(sketchFunction);
	}
	
	@Override
	public final String getFragmentShader(){
		// horizEdge compares the row at y−dy with the row at y+dy, and vertEdge the column at x−dx
		// with the column at x+dx. A flat patch gives 0 for both and never counts as an edge.
		return "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n\n" +
		  "vec3 StripsPattern(vec2 position)\n" +
		  "{\n" +
		  "\tvec2 p = (position - 0.5) * 500.;\n" +
		  "\n" +
		  "\tfloat angle = 0.7;\n" +
		  "\tvec2 direction = vec2(cos(angle), sin(angle));\n" +
		  "\n" +
		  "\tfloat brightness = cos(dot(p, direction)); \n" +
		  "\tvec3 color = vec3(1.-brightness);\n" +
		  "\t\n" +
		  "\t\n" +
		  "\tfloat gray = dot(color, W);\n" +
		  "\tif(gray > 0.5)\n" +
		  "\t\treturn vec3(220./255., 220./255., 220./255.);\n" +
		  "\telse\n" +
		  "\t\treturn vec3(120./255., 120./255., 120./255.);\n" +
		  "}\n" +
		  "\n" +
		  "void main()\n" +
		  "{\n" +
		  "\tvec3 color;\t\n" +
		  "\t\n" +
		  "\t//find the edge and draw\n" +
		  "\tvec3 border;\t\n" +
		  "\tfloat dx = 1./720.;\n" +
		  "\tfloat dy = 1./720.;\n" +
		  "\tvec3 sample0 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y + dy)).rgb;\n" +
		  "\tvec3 sample1 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y)).rgb;\n" +
		  "\tvec3 sample2 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y - dy)).rgb;\n" +
		  "\tvec3 sample3 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y + dy)).rgb;\n" +
		  "\tvec3 sample4 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y)).rgb;\n" +
		  "\tvec3 sample5 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y - dy)).rgb;\n" +
		  "\tvec3 sample6 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y + dy)).rgb;\n" +
		  "\tvec3 sample7 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y)).rgb;\n" +
		  "\tvec3 sample8 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y - dy)).rgb;\n" +
		  "\n" +
		  "\tvec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
		  "\tvec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
		  "\n" +
		  "\tborder = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
		  "\t\n" +
		  "\tfloat gray = dot(sample4, W);\n" +
		  "\n" +
		  "\tif (border.r > 0.5 || border.g > 0.5 || border.b > 0.5){\n" +
		  "\t\tcolor = vec3(0.0) ;\n" +
		  "\t}else{\n" +
		  "\t\tif(gray < 0.25)\n" +
		  "\t\t\tcolor = vec3(20./255., 20./255., 20./255.);\n" +
		  "\t\telse if(gray >= 0.25 && gray < 0.4)\n" +
		  "\t\t\tcolor = StripsPattern(vTextureCoord);\n" +
		  "\t\telse \n" +
		  "\t\t\tcolor = vec3(1.);\n" +
		  "\t}\n" +
		  "\t\n" +
		  "\tvec4 new_color = vec4(color, 1.0);\n";
	}
	
}
