/*
 * Builds a GLSL fragment-shader body that replaces each pixel with the brightest of fourteen
 * nearby texels and then posterizes the result. The constructor hands the source to
 * ShaderEffect.buildFragmentShader, and getFragmentShader returns the same text, so the class
 * keeps no state of its own beyond what ShaderEffect holds. Inside the shader, each sample's luma
 * is its dot product with W, whose three weights sum to 1.0. A running maximum picks the colour,
 * and the winner is then cut down to eleven levels per channel.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * The sampling pattern can only change by editing the shader text here. Measured in steps of dx
 * and dy, the fourteen offsets are (-1,+1), (-1,0), (-1,-1), (0,0), (+1,+1), (+1,0), (+2,0),
 * (-2,0), (0,-2), (0,+2), (+2,+2), (-1,+2), (+1,+2) and (-2,+1). All of them lie in the 5x5 patch
 * centred on the pixel, but only fourteen of its twenty-five cells are read. Because W weights
 * green most, a pure green texel (0,1,0) with luma 0.7154 beats a pure red one (1,0,0) at 0.2125.
 */
public final class BrightestPixelFilter extends ShaderEffect {
    /**
     * The renderer goes straight to ShaderEffect, and the only other step is supplying the shader
     * text. No fields are set here.
     */
    public BrightestPixelFilter(GlRenderer mGlRenderer) {
        // Java requires the super call first, so buildFragmentShader below acts on an already
        // initialised ShaderEffect.
        super(mGlRenderer);

        // minLumi starts at -1.0, below the luma of any colour in the 0..1 range, so sample0 sets
        // color first and later samples replace it only when strictly brighter. On a tie, the
        // earlier sample in the list keeps its place, so reordering the blocks can change which
        // colour wins between equal-luma texels. dx and dy are both 1/720 of the texture
        // coordinate range. A step equals one texel only when the texture is 720 texels on that
        // axis; on a 1280-wide texture one step spans about 1.78 texels, so the patch covers a
        // wider area.
        buildFragmentShader(
                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                        "\n" +
                        "void main() {\n" +
                        "\n" +
                        "	float dx = 1./720.;\n" +
                        "	float dy = 1./720.;\n" +
                        "\n" +
                        "	float tempLumi;\n" +
                        "	float minLumi = -1.0;\n" +
                        "	float Quantize = 10.;\n" +
                        "	vec3 color;\n" +
                        "	\n" +
                        "	//Go through all the the random selected pixels in a 5x5 patch to find the hightest\n" +
                        "	\n" +
                        "	vec3 sample0 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y + dy)).rgb;\n" +
                        "	tempLumi = dot(sample0, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample0;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample1 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y)).rgb;\n" +
                        "	tempLumi = dot(sample1, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample1;\n" +
                        "	}\n" +
                        "		\n" +
                        "	vec3 sample2 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y - dy)).rgb;\n" +
                        "	tempLumi = dot(sample2, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample2;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample4 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y)).rgb;\n" +
                        "	tempLumi = dot(sample4, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample4;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample6 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y + dy)).rgb;\n" +
                        "	tempLumi = dot(sample6, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample6;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample7 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y)).rgb;\n" +
                        "	tempLumi = dot(sample7, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample7;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample9 = texture2D(sTexture, vec2(vTextureCoord.x + 2.*dx, vTextureCoord.y)).rgb;\n" +
                        "	tempLumi = dot(sample9, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample9;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample10 = texture2D(sTexture, vec2(vTextureCoord.x - 2.* dx, vTextureCoord.y)).rgb;\n" +
                        "	tempLumi = dot(sample10, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample10;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample11 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y - 2.* dy)).rgb;\n" +
                        "	tempLumi = dot(sample11, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample11;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample12 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y + 2.* dy)).rgb;\n" +
                        "	tempLumi = dot(sample12, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample12;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample13 = texture2D(sTexture, vec2(vTextureCoord.x + 2.*dx, vTextureCoord.y + 2.* dy)).rgb;\n" +
                        "	tempLumi = dot(sample13, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample13;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample14 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y + 2.* dy)).rgb;\n" +
                        "	tempLumi = dot(sample14, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample14;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample15 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y + 2. *dy)).rgb;\n" +
                        "	tempLumi = dot(sample15, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample15;\n" +
                        "	}\n" +
                        "	\n" +
                        "	vec3 sample16 = texture2D(sTexture, vec2(vTextureCoord.x- 2.*dx, vTextureCoord.y + dy)).rgb;\n" +
                        "	tempLumi = dot(sample16, W);\n" +
                        "	if(tempLumi > minLumi){\n" +
                        "		minLumi = tempLumi;\n" +
                        "		color = sample16;\n" +
                        "	}\n" +
                        "	\n" +
                        "	color = floor(color * 10.0) * 0.1;\n" +
                        "	\n" +
                        "	vec4 new_color = vec4(color, 1.0);\n"

        );
    }

    /**
     * Returns the same source that the constructor passed to buildFragmentShader. The two copies
     * must be edited together, or the text this method reports will differ from what was built.
     */
    @Override
    public String getFragmentShader() {
        // The last step floors each channel to a multiple of 0.1. A winning channel of 0.57
        // becomes floor(5.7) * 0.1 = 0.5, 0.999 becomes 0.9, and only an exact 1.0 stays 1.0. Each
        // channel therefore takes one of eleven values, and colours darken by up to 0.1 per
        // channel. Alpha is set to 1.0. The text is not a complete GLSL program: sTexture and
        // vTextureCoord are used without declarations, and main is left open after new_color is
        // set.
        return "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                "\n" +
                "void main() {\n" +
                "\n" +
                "	float dx = 1./720.;\n" +
                "	float dy = 1./720.;\n" +
                "\n" +
                "	float tempLumi;\n" +
                "	float minLumi = -1.0;\n" +
                "	float Quantize = 10.;\n" +
                "	vec3 color;\n" +
                "	\n" +
                "	//Go through all the the random selected pixels in a 5x5 patch to find the hightest\n" +
                "	\n" +
                "	vec3 sample0 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y + dy)).rgb;\n" +
                "	tempLumi = dot(sample0, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample0;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample1 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y)).rgb;\n" +
                "	tempLumi = dot(sample1, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample1;\n" +
                "	}\n" +
                "		\n" +
                "	vec3 sample2 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y - dy)).rgb;\n" +
                "	tempLumi = dot(sample2, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample2;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample4 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y)).rgb;\n" +
                "	tempLumi = dot(sample4, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample4;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample6 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y + dy)).rgb;\n" +
                "	tempLumi = dot(sample6, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample6;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample7 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y)).rgb;\n" +
                "	tempLumi = dot(sample7, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample7;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample9 = texture2D(sTexture, vec2(vTextureCoord.x + 2.*dx, vTextureCoord.y)).rgb;\n" +
                "	tempLumi = dot(sample9, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample9;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample10 = texture2D(sTexture, vec2(vTextureCoord.x - 2.* dx, vTextureCoord.y)).rgb;\n" +
                "	tempLumi = dot(sample10, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample10;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample11 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y - 2.* dy)).rgb;\n" +
                "	tempLumi = dot(sample11, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample11;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample12 = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y + 2.* dy)).rgb;\n" +
                "	tempLumi = dot(sample12, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample12;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample13 = texture2D(sTexture, vec2(vTextureCoord.x + 2.*dx, vTextureCoord.y + 2.* dy)).rgb;\n" +
                "	tempLumi = dot(sample13, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample13;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample14 = texture2D(sTexture, vec2(vTextureCoord.x - dx, vTextureCoord.y + 2.* dy)).rgb;\n" +
                "	tempLumi = dot(sample14, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample14;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample15 = texture2D(sTexture, vec2(vTextureCoord.x + dx, vTextureCoord.y + 2. *dy)).rgb;\n" +
                "	tempLumi = dot(sample15, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample15;\n" +
                "	}\n" +
                "	\n" +
                "	vec3 sample16 = texture2D(sTexture, vec2(vTextureCoord.x- 2.*dx, vTextureCoord.y + dy)).rgb;\n" +
                "	tempLumi = dot(sample16, W);\n" +
                "	if(tempLumi > minLumi){\n" +
                "		minLumi = tempLumi;\n" +
                "		color = sample16;\n" +
                "	}\n" +
                "	\n" +
                "	color = floor(color * 10.0) * 0.1;\n" +
                "	\n" +
                "	vec4 new_color = vec4(color, 1.0);\n";
    }
}
