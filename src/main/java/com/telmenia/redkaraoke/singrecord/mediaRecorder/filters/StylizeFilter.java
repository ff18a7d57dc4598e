/*
 * Builds a stylizing fragment shader that classifies each pixel by its luma and then applies fixed
 * tone adjustments. Pixels with luma of at least 0.9 become white and those at or below 0.1 become
 * black. Mid-greys from 0.4 up to 0.6 get a blue-tinted overlay on a regular grid of dots. Every
 * pixel then passes through brightness, contrast and saturation in that order. The constructor
 * builds the source, and getFragmentShader returns an identical copy.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

public final class StylizeFilter extends ShaderEffect {
	/**
	 * With alpha 1, the overlay helper computes underlay * (underlay + 2 * overlay * (1 -
	 * underlay)). For the blue overlay (0, 0, 0.8) on a mid-grey of 0.5, red and green become 0.25
	 * and blue becomes 0.5 * (0.5 + 0.8) = 0.65, so dots read as darker and bluer.
	 */
	public StylizeFilter(GlRenderer mGlRenderer) {

		super(mGlRenderer);

		// locate measures the pixel in units of 1/720, and divation gives the distance to the
		// nearest multiple of the interval 16. For vTextureCoord.x = 0.03, x = 21.6 and 21.6 / 16
		// = 1.35, so f = 1, c = 2 and the distance is min(5.6, 10.4) = 5.6. With a y distance of
		// 0, mod_r is 5.6, which is not below 4, so no dot is drawn there. Each dot is a disc of
		// radius 4 units around a grid point, and grid points are 16 units apart.
		buildFragmentShader( "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"+
        "\n"+
        "float divation(float a, float b){\n"+
        "	float f = floor(a/b);\n"+
        "	float c = ceil(a/b);\n"+
        "	return min((a - b*f), (c*b - a));\n"+
        "}\n"+
        "\n"+
        "float locate(vec2 pos, float dx, float dy, float radius, float interval){\n"+
        "	float x = pos.x/dx;\n"+
        "	float y = pos.y/dy;\n"+
        "	\n"+
        "	float mod_x = divation(x, interval);\n"+
        "	float mod_y = divation(y, interval);\n"+
        "	\n"+
        "	float mod_r = sqrt(mod_x*mod_x + mod_y*mod_y);\n"+
        "	\n"+
        "	if(mod_r < radius)\n"+
        "		return 0.0;\n"+
        "	else \n"+
        "		return mod_r;\n"+
        "}\n"+
        "\n"+
        "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"+
        "	vec3 underlay = underlayComponent * alpha;\n"+
        "	return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"+
        "}\n"+
        "\n"+
        "vec3 brightness(vec3 color, float brightness) {\n"+
        "	float scaled = brightness / 2.0;\n"+
        "	if (scaled < 0.0) {\n"+
        "		return color * (1.0 + scaled);\n"+
        "	} else {\n"+
        "		return color + ((1.0 - color) * scaled);\n"+
        "	}\n"+
        "}\n"+
        "\n"+
        "vec3 contrast(vec3 color, float contrast) {\n"+
        "	const float PI = 3.14159265;\n"+
        "	return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n"+
        "}\n"+
        "\n"+
        "vec3 saturation(vec3 color, float sat) {\n"+
        "	float luminance = dot(color, W);\n"+
        "	vec3 gray = vec3(luminance, luminance, luminance);\n"+
        "	\n"+
        "	vec3 satColor = mix(gray, color, sat+1.0);\n"+
        "	return satColor;\n"+
        "}\n"+
        "\n"+
        "void main()\n"+
        "{\n"+
        "	vec3 color;	\n"+
        "	\n"+
        "	float dx = 1./720.;\n"+
        "	float dy = 1./720.;\n"+
        "	\n"+
        "	color = texture2D(sTexture, vTextureCoord).rgb;\n"+
        "	float gray = dot(color, W);\n"+
        "	\n"+
        "	//if bright, set to white\n"+
        "	if(gray >= 0.9)\n"+
        "		color = vec3(1.);\n"+
        "		\n"+
        "	//middle gray, overlay with dot!\n"+
        "	if(gray >=0.4 && gray < 0.6){\n"+
        "		if(locate(vTextureCoord, dx, dy, 4., 16.) == 0.0)\n"+
        "			color = overlay(vec3(0.,0.,0.8), color, 1.0);\n"+
        "	}\n"+
        "	\n"+
        "	//if dark, set to black\n"+
        "	if(gray <= 0.1)\n"+
        "		color = vec3(0.);\n"+
        "		\n"+
        "	color = brightness(color, 0.1);\n"+
        "	color = contrast(color, 0.2);\n"+
        "	color = saturation(color, 0.3);\n"+
        "		\n"+
        "	vec4 new_color = vec4(color, 1.0);\n"
        );
	}

	/**
	 * Must stay identical to the text passed to buildFragmentShader above.
	 */
	@Override
	public String getFragmentShader() {
		// With the fixed arguments, brightness moves each channel 5% toward 1, so 0.5 becomes
		// 0.525. contrast multiplies the distance from 0.5 by tan(0.3π), about 1.376, so 0.525
		// becomes about 0.534, and results are capped at 1.0. saturation mixes grey and colour
		// with weight 1.3, pushing each channel 30% further from the luma. All three luma tests
		// use gray computed once before any change, and their ranges do not overlap, so at most
		// one of them alters a pixel.
		return "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"+
        "\n"+
        "float divation(float a, float b){\n"+
        "	float f = floor(a/b);\n"+
        "	float c = ceil(a/b);\n"+
        "	return min((a - b*f), (c*b - a));\n"+
        "}\n"+
        "\n"+
        "float locate(vec2 pos, float dx, float dy, float radius, float interval){\n"+
        "	float x = pos.x/dx;\n"+
        "	float y = pos.y/dy;\n"+
        "	\n"+
        "	float mod_x = divation(x, interval);\n"+
        "	float mod_y = divation(y, interval);\n"+
        "	\n"+
        "	float mod_r = sqrt(mod_x*mod_x + mod_y*mod_y);\n"+
        "	\n"+
        "	if(mod_r < radius)\n"+
        "		return 0.0;\n"+
        "	else \n"+
        "		return mod_r;\n"+
        "}\n"+
        "\n"+
        "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"+
        "	vec3 underlay = underlayComponent * alpha;\n"+
        "	return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"+
        "}\n"+
        "\n"+
        "vec3 brightness(vec3 color, float brightness) {\n"+
        "	float scaled = brightness / 2.0;\n"+
        "	if (scaled < 0.0) {\n"+
        "		return color * (1.0 + scaled);\n"+
        "	} else {\n"+
        "		return color + ((1.0 - color) * scaled);\n"+
        "	}\n"+
        "}\n"+
        "\n"+
        "vec3 contrast(vec3 color, float contrast) {\n"+
        "	const float PI = 3.14159265;\n"+
        "	return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n"+
        "}\n"+
        "\n"+
        "vec3 saturation(vec3 color, float sat) {\n"+
        "	float luminance = dot(color, W);\n"+
        "	vec3 gray = vec3(luminance, luminance, luminance);\n"+
        "	\n"+
        "	vec3 satColor = mix(gray, color, sat+1.0);\n"+
        "	return satColor;\n"+
        "}\n"+
        "\n"+
        "void main()\n"+
        "{\n"+
        "	vec3 color;	\n"+
        "	\n"+
        "	float dx = 1./720.;\n"+
        "	float dy = 1./720.;\n"+
        "	\n"+
        "	color = texture2D(sTexture, vTextureCoord).rgb;\n"+
        "	float gray = dot(color, W);\n"+
        "	\n"+
        "	//if bright, set to white\n"+
        "	if(gray >= 0.9)\n"+
        "		color = vec3(1.);\n"+
        "		\n"+
        "	//middle gray, overlay with dot!\n"+
        "	if(gray >=0.4 && gray < 0.6){\n"+
        "		if(locate(vTextureCoord, dx, dy, 4., 16.) == 0.0)\n"+
        "			color = overlay(vec3(0.,0.,0.8), color, 1.0);\n"+
        "	}\n"+
        "	\n"+
        "	//if dark, set to black\n"+
        "	if(gray <= 0.1)\n"+
        "		color = vec3(0.);\n"+
        "		\n"+
        "	color = brightness(color, 0.1);\n"+
        "	color = contrast(color, 0.2);\n"+
        "	color = saturation(color, 0.3);\n"+
        "		\n"+
        "	vec4 new_color = vec4(color, 1.0);\n";
	}
	
}
