/*
 * Builds GLSL ES fragment shader source for camera frames. buildFragmentShader assembles a preview
 * shader from a PpConfig. Each optional stage is emitted only when its level is a key in the
 * tables below. Stages always run in this order: resample, neighbour fetch, sharpen, denoise,
 * contrast, saturation, final clamp, alpha output. Five constant shaders with caller-set uniforms
 * cover resampling, spatial filtering, motion search, temporal blending and finishing. The motion
 * shader's vector encoding is decoded by the temporal shader with the inverse formula, so the two
 * must change together.
 */
package org.sylelin.camera

import java.util.Locale

object RoundShaderBuilder {

    /**
     * Levels outside the listed ranges are not rejected; they simply match no table key and the
     * stage is left out.
     */
    data class PpConfig(
        val scale: Int = 2,      // 1=4-tap box, 2=9-tap tent, other=single tap
        val sharpen: Int = 1,    // 0=off, 1..3=increasing strength
        val denoise: Int = 0,    // 0=off, 1..2=increasing strength
        val contrast: Int = 0,   // 0=off, 1..3=increasing strength
        val saturation: Int = 0, // 0=off, 1..3=increasing strength
    )

    /**
     * Sharpening peak weight for each sharpen level; a missing key (for example 0) turns
     * sharpening off.
     */
    private val PP_SHARP_PEAK = mapOf(1 to 0.06f, 2 to 0.12f, 3 to 0.20f)
    /**
     * Each denoise level maps to a pair of (blend strength, luma sigma); the sigma is squared
     * before it reaches the shader.
     */
    private val PP_DENOISE_VALUES = mapOf(1 to Pair(0.35f, 0.055f), 2 to Pair(0.60f, 0.09f))
    /**
     * Contrast gain about mid-grey 0.5; for example 1.10 maps 0.7 to 0.72.
     */
    private val PP_CONTRAST_VALUES = mapOf(1 to 1.05f, 2 to 1.10f, 3 to 1.15f)
    /**
     * Saturation mix factor from luma-grey toward the colour; values above 1 push the colour past
     * the original.
     */
    private val PP_SATURATION_VALUES = mapOf(1 to 1.05f, 2 to 1.10f, 3 to 1.20f)

    /**
     * Locale.US keeps '.' as the decimal separator on any device locale, and "%.6f" always prints
     * a fractional part. GLSL therefore reads the value as a float literal, for example 1.05
     * becomes "1.050000".
     */
    private fun formatFloat(v: Float): String =
        String.format(Locale.US, "%.6f", v)

    /**
     * Builds the shader line by line and joins the lines. Stage code uses the variable names c, fp
     * and nl/nr/nu/nd, so stage blocks that share them must keep their relative order.
     */
    fun buildFragmentShader(config: PpConfig): String {
        val peak = PP_SHARP_PEAK[config.sharpen]
        val denoise = PP_DENOISE_VALUES[config.denoise]
        val contrast = PP_CONTRAST_VALUES[config.contrast]
        val saturation = PP_SATURATION_VALUES[config.saturation]
        /**
         * Sharpening and denoise both read the four cross neighbours, so the neighbours are
         * fetched once if either stage is on.
         */
        val hasAdaptiveNeighbors = peak != null || denoise != null

        val lines = buildList {
            add("#extension GL_OES_EGL_image_external : require")
            add("#extension GL_OES_standard_derivatives : enable")
            add("// h_camera pp v1")
            add("precision highp float;")
            add("varying vec2 vTextureCoord;")
            add("uniform float alpha;")
            add("uniform vec2 preview;")
            add("uniform vec2 resolution;")
            add("uniform samplerExternalOES sTexture;")
            add("float hcLuma(vec3 c) { return dot(c, vec3(0.2126, 0.7152, 0.0722)); }")
            add("void main() {")
            add("   vec2 uv = vTextureCoord;")
            // The max stops a division by zero if the preview uniform is not yet set.
            add("   vec2 texel = 1.0 / max(preview, vec2(1.0));")
            add("#ifdef GL_OES_standard_derivatives")
            add("   vec2 fp = fwidth(uv);")
            add("#else")
            add("   vec2 fp = 1.0 / max(resolution, vec2(1.0));")
            add("#endif")
            // The screen-space UV footprint is clamped to between 1 and 8 source texels, so the
            // offsets below never drop under one texel or spread too far.
            add("   fp = clamp(fp, texel, texel * 8.0);")

            // Scale 2 is a tent filter: weights 4 for the centre, 2 for each edge tap and 1 for
            // each corner tap. Their sum is 4 + 8 + 4 = 16, hence the factor 0.0625.
            when (config.scale) {
                2 -> addAll(listOf(
                    "   vec2 o = fp * 0.5;",
                    "   vec3 c = texture2D(sTexture, uv).rgb * 4.0;",
                    "   c += (texture2D(sTexture, uv + vec2(-o.x, 0.0)).rgb",
                    "      +  texture2D(sTexture, uv + vec2( o.x, 0.0)).rgb",
                    "      +  texture2D(sTexture, uv + vec2(0.0, -o.y)).rgb",
                    "      +  texture2D(sTexture, uv + vec2(0.0,  o.y)).rgb) * 2.0;",
                    "   c += texture2D(sTexture, uv + vec2(-o.x, -o.y)).rgb",
                    "      +  texture2D(sTexture, uv + vec2( o.x, -o.y)).rgb",
                    "      +  texture2D(sTexture, uv + vec2(-o.x,  o.y)).rgb",
                    "      +  texture2D(sTexture, uv + vec2( o.x,  o.y)).rgb;",
                    "   c *= 0.0625;",
                ))
                // Four taps at a quarter footprint, each weighted 0.25, averaged as a box.
                1 -> addAll(listOf(
                    "   vec2 o = fp * 0.25;",
                    "   vec3 c = (texture2D(sTexture, uv + vec2(-o.x, -o.y)).rgb",
                    "          +  texture2D(sTexture, uv + vec2( o.x, -o.y)).rgb",
                    "          +  texture2D(sTexture, uv + vec2(-o.x,  o.y)).rgb",
                    "          +  texture2D(sTexture, uv + vec2( o.x,  o.y)).rgb) * 0.25;",
                ))
                else -> add("   vec3 c = texture2D(sTexture, uv).rgb;")
            }

            // The neighbours sit one full footprint away, unlike the half or quarter offsets used
            // for resampling.
            if (hasAdaptiveNeighbors) {
                addAll(listOf(
                    "   vec3 nl = texture2D(sTexture, uv + vec2(-fp.x, 0.0)).rgb;",
                    "   vec3 nr = texture2D(sTexture, uv + vec2( fp.x, 0.0)).rgb;",
                    "   vec3 nu = texture2D(sTexture, uv + vec2(0.0, -fp.y)).rgb;",
                    "   vec3 nd = texture2D(sTexture, uv + vec2(0.0,  fp.y)).rgb;",
                ))
            }

            // The weight w is negative, so it subtracts the neighbours, and dividing by 1 + 4w
            // keeps the weights summing to 1. The factor amp shrinks near 0 or 1 luma. For
            // example, peak 0.12 with amp 1 gives w = -0.12 and a divisor of 0.52.
            if (peak != null) {
                addAll(listOf(
                    "   float le = hcLuma(c);",
                    "   float lmin = min(min(hcLuma(nl), hcLuma(nr)), min(hcLuma(nu), hcLuma(nd)));",
                    "   float lmax = max(max(hcLuma(nl), hcLuma(nr)), max(hcLuma(nu), hcLuma(nd)));",
                    "   lmin = min(lmin, le);",
                    "   lmax = max(lmax, le);",
                    "   float amp = sqrt(clamp(min(lmin, 1.0 - lmax) / max(lmax, 0.0001), 0.0, 1.0));",
                    "   float w = -amp * ${formatFloat(peak)};",
                    "   c = ((nl + nr + nu + nd) * w + c) / (1.0 + 4.0 * w);",
                    "   c = clamp(c, 0.0, 1.0);",
                ))
            }

            // Denoise runs after sharpening, so it compares the 8-neighbour mean against the
            // sharpened centre.
            if (denoise != null) {
                // The guard is exp(-dl²/sigma²). With sigma 0.055 and dl 0.055 the guard is about
                // 0.37, so level 1 blends about 0.35 × 0.37 ≈ 0.13 toward the mean. Larger luma
                // differences (edges) are blended less.
                val (strength, sigma) = denoise
                addAll(listOf(
                    "   vec3 dtl = texture2D(sTexture, uv + vec2(-fp.x, -fp.y)).rgb;",
                    "   vec3 dtr = texture2D(sTexture, uv + vec2( fp.x, -fp.y)).rgb;",
                    "   vec3 dbl = texture2D(sTexture, uv + vec2(-fp.x,  fp.y)).rgb;",
                    "   vec3 dbr = texture2D(sTexture, uv + vec2( fp.x,  fp.y)).rgb;",
                    "   vec3 mean = (nl + nr + nu + nd + dtl + dtr + dbl + dbr) * 0.125;",
                    "   float dl = hcLuma(mean) - hcLuma(c);",
                    "   float guard = exp(-(dl * dl) / ${formatFloat(sigma * sigma)});",
                    "   c = mix(c, mean, ${formatFloat(strength)} * guard);",
                ))
            }

            // There is no clamp here; the shared clamp below handles overshoot.
            if (contrast != null) {
                add("   c = (c - 0.5) * ${formatFloat(contrast)} + 0.5;")
            }

            // lt is the luma after contrast, so saturation scales the chroma around the contrasted
            // brightness.
            if (saturation != null) {
                addAll(listOf(
                    "   float lt = hcLuma(c);",
                    "   c = mix(vec3(lt), c, ${formatFloat(saturation)});",
                ))
            }

            // A clamp is emitted only when contrast or saturation can push values outside 0..1;
            // sharpening clamps itself, and denoise blends between sampled colours.
            if (contrast != null || saturation != null) {
                add("   c = clamp(c, 0.0, 1.0);")
            }

            // RGB is multiplied by alpha, so the output is premultiplied.
            addAll(listOf(
                "   gl_FragColor = vec4(c * alpha, alpha);",
                "}",
            ))
        }

        /**
         * The trailing newline ends the last line of source.
         */
        return lines.joinToString("\n") + "\n"
    }

    /**
     * Same 16-weight tent as scale 2 above, but the caller supplies the tap offset in uPrefilter;
     * output alpha is fixed at 1.
     */
    val VALG_RESAMPLE_FRAGMENT_SHADER = """#extension GL_OES_EGL_image_external : require
precision highp float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
uniform vec2 uPrefilter;
void main() {
    vec2 uv = vTextureCoord;
    vec2 o = uPrefilter;
    vec3 c = texture2D(sTexture, uv).rgb * 4.0;
    c += (texture2D(sTexture, uv + vec2(-o.x, 0.0)).rgb
        + texture2D(sTexture, uv + vec2(o.x, 0.0)).rgb
        + texture2D(sTexture, uv + vec2(0.0, -o.y)).rgb
        + texture2D(sTexture, uv + vec2(0.0, o.y)).rgb) * 2.0;
    c += texture2D(sTexture, uv + vec2(-o.x, -o.y)).rgb
        + texture2D(sTexture, uv + vec2(o.x, -o.y)).rgb
        + texture2D(sTexture, uv + vec2(-o.x, o.y)).rgb
        + texture2D(sTexture, uv + vec2(o.x, o.y)).rgb;
    gl_FragColor = vec4(c * 0.0625, 1.0);
}
"""

    /**
     * A 3x3 bilateral filter in YCoCg with spatial weights 4, 2 and 1. Chroma weights multiply the
     * luma weight by a Gaussian with 4x variance. The centre tap has d = 0, so both weight sums
     * are at least 4. Chroma mixes at 1.5 × uStrength capped at 1; for example, uStrength 0.5
     * gives luma 0.5 and chroma 0.75.
     */
    val VALG_SPATIAL_FRAGMENT_SHADER = """precision highp float;
varying vec2 vTextureCoord;
uniform sampler2D uSource;
uniform vec2 uTexel;
uniform float uStrength;
uniform float uLumaSigma;
vec3 toYCoCg(vec3 v) {
    return vec3(dot(v, vec3(0.25, 0.5, 0.25)), (v.r - v.b) * 0.5, v.g * 0.5 - (v.r + v.b) * 0.25);
}
vec3 fromYCoCg(vec3 v) {
    return vec3(v.x + v.y - v.z, v.x + v.z, v.x - v.y - v.z);
}
void main() {
    vec2 uv = vTextureCoord;
    vec3 center = toYCoCg(texture2D(uSource, uv).rgb);
    float lumaVar = max(uLumaSigma * uLumaSigma, 0.000001);
    float chromaVar = lumaVar * 4.0;
    float sumY = 0.0;
    float weightY = 0.0;
    vec2 sumC = vec2(0.0);
    float weightC = 0.0;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            vec3 sv = toYCoCg(texture2D(uSource, uv + vec2(float(x), float(y)) * uTexel).rgb);
            vec3 d = sv - center;
            float spatial = float((x == 0 ? 2 : 1) * (y == 0 ? 2 : 1));
            float lw = spatial * exp(-0.5 * d.x * d.x / lumaVar);
            float cw = lw * exp(-0.5 * dot(d.yz, d.yz) / chromaVar);
            sumY += sv.x * lw;
            weightY += lw;
            sumC += sv.yz * cw;
            weightC += cw;
        }
    }
    vec3 filtered = vec3(sumY / weightY, sumC / weightC);
    vec3 c = vec3(mix(center.x, filtered.x, uStrength), mix(center.yz, filtered.yz, min(uStrength * 1.5, 1.0)));
    gl_FragColor = vec4(clamp(fromYCoCg(c), 0.0, 1.0), 1.0);
}
"""

    /**
     * Each output fragment covers one 8x8 pixel block, and extent is trimmed at the frame edge.
     * Flat blocks, with a 3x3 luma range no greater than 1.5 × uLumaSigma, keep the zero vector.
     * Otherwise a coarse 7x7 search in 4-pixel steps (±12) is followed by a ±2 refine. The tiny
     * dot(s,s) term favours shorter vectors on near ties. The vector is stored as (s × 4 +
     * 128)/255; for example, s = (-14, 3) gives (72, 140)/255. Confidence goes in blue.
     */
    val VALG_MOTION_FRAGMENT_SHADER = """precision highp float;
varying vec2 vTextureCoord;
uniform sampler2D uCurrent;
uniform sampler2D uPrevious;
uniform vec2 uFrameSize;
uniform float uLumaSigma;
float luma(vec3 v) { return dot(v, vec3(0.2126, 0.7152, 0.0722)); }
float patchCost(vec2 c, vec2 s) {
    float cost = 0.0;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            vec2 q = c + vec2(float(x), float(y)) * 2.0 / uFrameSize;
            float a = luma(texture2D(uCurrent, q).rgb);
            float b = luma(texture2D(uPrevious, q + s / uFrameSize).rgb);
            cost += abs(a - b);
        }
    }
    return cost / 9.0;
}
void main() {
    vec2 blockStart = floor(gl_FragCoord.xy) * 8.0;
    vec2 blockExtent = min(vec2(8.0), uFrameSize - blockStart);
    vec2 center = (blockStart + blockExtent * 0.5) / uFrameSize;
    float lo = 1.0;
    float hi = 0.0;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            float v = luma(texture2D(uCurrent, center + vec2(float(x), float(y)) * 2.0 / uFrameSize).rgb);
            lo = min(lo, v);
            hi = max(hi, v);
        }
    }
    vec2 best = vec2(0.0);
    float bestCost = patchCost(center, best);
    float bestScore = bestCost;
    if (hi - lo > uLumaSigma * 1.5) {
        for (int y = -3; y <= 3; y++) {
            for (int x = -3; x <= 3; x++) {
                vec2 s = vec2(float(x), float(y)) * 4.0;
                float cost = patchCost(center, s);
                float score = cost + dot(s, s) * 0.000001;
                if (score < bestScore) { best = s; bestCost = cost; bestScore = score; }
            }
        }
        vec2 coarse = best;
        for (int y = -2; y <= 2; y++) {
            for (int x = -2; x <= 2; x++) {
                vec2 s = coarse + vec2(float(x), float(y));
                float cost = patchCost(center, s);
                float score = cost + dot(s, s) * 0.000001;
                if (score < bestScore) { best = s; bestCost = cost; bestScore = score; }
            }
        }
    }
    float conf = 1.0 - smoothstep(uLumaSigma * 0.5, uLumaSigma * 2.5, bestCost);
    gl_FragColor = vec4((best * 4.0 + 128.0) / 255.0, conf, 1.0);
}
"""

    /**
     * When uHistoryValid is below 0.5, the current frame passes through unchanged. Otherwise the
     * motion is decoded as (rg × 255 − 128) × 0.25 pixels, the inverse of the motion shader's
     * encoding. The YCoCg error against the shifted previous frame lowers the confidence. History
     * is clamped to the 3x3 range of the current frame ± 2/255. History is blended in only when
     * prevUv stays half a pixel inside the frame.
     */
    val VALG_TEMPORAL_FRAGMENT_SHADER = """precision highp float;
varying vec2 vTextureCoord;
uniform sampler2D uCurrent;
uniform sampler2D uPrevious;
uniform sampler2D uHistory;
uniform sampler2D uMotion;
uniform vec2 uTexel;
uniform float uHistoryWeight;
uniform float uLumaSigma;
uniform float uHistoryValid;
vec3 toYCoCg(vec3 v) {
    return vec3(dot(v, vec3(0.25, 0.5, 0.25)), (v.r - v.b) * 0.5, v.g * 0.5 - (v.r + v.b) * 0.25);
}
void main() {
    vec2 uv = vTextureCoord;
    vec3 current = texture2D(uCurrent, uv).rgb;
    if (uHistoryValid < 0.5) {
        gl_FragColor = vec4(current, 1.0);
        return;
    }
    vec4 motion = texture2D(uMotion, uv);
    vec2 shift = (motion.rg * 255.0 - 128.0) * 0.25;
    vec2 prevUv = uv + shift * uTexel;
    vec2 halfPx = uTexel * 0.5;
    float inside = float(all(greaterThanEqual(prevUv, halfPx)) && all(lessThanEqual(prevUv, vec2(1.0) - halfPx)));
    vec3 previous = texture2D(uPrevious, prevUv).rgb;
    vec3 diff = toYCoCg(current) - toYCoCg(previous);
    float error = max(abs(diff.x), length(diff.yz));
    float conf = motion.b * (1.0 - smoothstep(uLumaSigma * 1.5, uLumaSigma * 3.0, error));
    vec3 lo = current;
    vec3 hi = current;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            vec3 v = texture2D(uCurrent, uv + vec2(float(x), float(y)) * uTexel).rgb;
            lo = min(lo, v);
            hi = max(hi, v);
        }
    }
    vec3 hist = clamp(texture2D(uHistory, prevUv).rgb, lo - vec3(2.0 / 255.0), hi + vec3(2.0 / 255.0));
    float w = inside * uHistoryWeight * conf;
    gl_FragColor = vec4(clamp(mix(current, hist, w), 0.0, 1.0), 1.0);
}
"""

    /**
     * tone() brightens by 2^(uShadow × (1 − luma)^4). For example, uShadow 0.5 gives gain 1.414 at
     * luma 0 and about 1.022 at luma 0.5. Sharpening then uses the toned cross-neighbour lumas, is
     * faded in over a local range of 2/255 to 8/255, and is clamped to the local range ±
     * uSharpen/255. The luma change is added equally to R, G and B. With uSharpen 1, the weight is
     * at most -0.2.
     */
    val VALG_FINISH_FRAGMENT_SHADER = """precision highp float;
varying vec2 vTextureCoord;
uniform sampler2D uSource;
uniform vec2 uTexel;
uniform float uSharpen;
uniform float uShadow;
float luma(vec3 v) { return dot(v, vec3(0.2126, 0.7152, 0.0722)); }
vec3 tone(vec3 v) {
    float shadow = 1.0 - luma(v);
    float gain = exp2(uShadow * shadow * shadow * shadow * shadow);
    return clamp(v * gain, 0.0, 1.0);
}
void main() {
    vec2 uv = vTextureCoord;
    vec3 center = tone(texture2D(uSource, uv).rgb);
    float cur = luma(center);
    float left = luma(tone(texture2D(uSource, uv - vec2(uTexel.x, 0.0)).rgb));
    float right = luma(tone(texture2D(uSource, uv + vec2(uTexel.x, 0.0)).rgb));
    float top = luma(tone(texture2D(uSource, uv + vec2(0.0, uTexel.y)).rgb));
    float bottom = luma(tone(texture2D(uSource, uv - vec2(0.0, uTexel.y)).rgb));
    float lo = min(cur, min(min(left, right), min(top, bottom)));
    float hi = max(cur, max(max(left, right), max(top, bottom)));
    float amp = sqrt(clamp(min(lo, 1.0 - hi) / max(hi, 0.00001), 0.0, 1.0));
    float detail = smoothstep(2.0 / 255.0, 8.0 / 255.0, hi - lo);
    float wgt = -uSharpen * amp * detail / (8.0 - 3.0 * uSharpen);
    float sharp = (cur + wgt * (left + right + top + bottom)) / (1.0 + 4.0 * wgt);
    sharp = clamp(sharp, lo - uSharpen / 255.0, hi + uSharpen / 255.0);
    gl_FragColor = vec4(clamp(center + vec3(sharp - cur), 0.0, 1.0), 1.0);
}
"""
}
