/*
 * Converts colors between packed ARGB and a set of appearance values in the manner of the CAM16
 * model. fromArgb runs pixel to linear RGB, to XYZ, to adapted cone responses, through nonlinear
 * compression, to opponent axes, hue, lightness J, chroma and the UCS coordinates; fromJch builds
 * the same fields straight from J, chroma and hue. toArgb runs the compression and matrices
 * backward under the viewing conditions it is given, while both factories use
 * AnimKeyframe.DEFAULT, so a round trip only matches when toArgb also gets DEFAULT.
 */
package app.color;

import android.graphics.Color;

import conversion.XyzConverter;

public final class ColorAppearance {
    /**
     * aAxis and bAxis are the Cartesian form of M* at the hue angle, M*·cos h and M*·sin h.
     */
    public final float aAxis;
    public final float bAxis;
    /**
     * Holds 1.7·J/(0.007·J+1) derived from lightness; for J = 50 that is 85/1.35 ≈ 62.96.
     */
    public final float brightness;
    public final float chroma;
    public final float hue;
    public final float lightness;

    public ColorAppearance(float hue, float chroma, float lightness, float brightness, float aAxis, float bAxis) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.aAxis = aAxis;
        this.bAxis = bAxis;
    }

    public static ColorAppearance fromArgb(int argb) {
        AnimKeyframe conditions = AnimKeyframe.DEFAULT;
        // Each 0–255 channel is linearized before the matrices, which act on linear light only.
        float linearRed = ColorMath.linearize(Color.red(argb));
        float linearGreen = ColorMath.linearize(Color.green(argb));
        float linearBlue = ColorMath.linearize(Color.blue(argb));
        float[][] rgbToXyz = ColorMath.RGB_TO_XYZ;
        float[] xRow = rgbToXyz[0];
        // Row-by-column product of linear RGB with RGB_TO_XYZ; the next block repeats this with
        // XYZ_TO_CAM_RGB.
        float x = xRow[2] * linearBlue + (xRow[1] * linearGreen + xRow[0] * linearRed);
        float[] yRow = rgbToXyz[1];
        float y = yRow[2] * linearBlue + (yRow[1] * linearGreen + yRow[0] * linearRed);
        float[] zRow = rgbToXyz[2];
        float z = linearBlue * zRow[2] + (linearGreen * zRow[1] + linearRed * zRow[0]);
        float[][] xyzToCam = ColorMath.XYZ_TO_CAM_RGB;
        float[] redRow = xyzToCam[0];
        float camRed = redRow[2] * z + (redRow[1] * y + redRow[0] * x);
        float[] greenRow = xyzToCam[1];
        float camGreen = greenRow[2] * z + (greenRow[1] * y + greenRow[0] * x);
        float[] blueRow = xyzToCam[2];
        float camBlue = z * blueRow[2] + (y * blueRow[1] + x * blueRow[0]);
        float[] rgbD = conditions.rgbD;
        // Per-channel gains from the conditions apply chromatic adaptation before compression.
        float adaptedRed = rgbD[0] * camRed;
        float adaptedGreen = rgbD[1] * camGreen;
        float adaptedBlue = rgbD[2] * camBlue;
        float fl = conditions.fl;
        // The power uses the absolute value and signum restores the sign, so negative responses
        // compress symmetrically; a factor equal to 27.13 yields 400·27.13/54.26 = 200.
        float redFactor = (float) Math.pow(Math.abs(adaptedRed) * fl / 100.0, 0.42);
        float greenFactor = (float) Math.pow(Math.abs(adaptedGreen) * fl / 100.0, 0.42);
        float blueFactor = (float) Math.pow(Math.abs(adaptedBlue) * fl / 100.0, 0.42);
        float compressedRed = Math.signum(adaptedRed) * 400.0F * redFactor / (redFactor + 27.13F);
        float compressedGreen = Math.signum(adaptedGreen) * 400.0F * greenFactor / (greenFactor + 27.13F);
        float compressedBlue = Math.signum(adaptedBlue) * 400.0F * blueFactor / (blueFactor + 27.13F);
        double compressedBlueDouble = compressedBlue;
        // Opponent axes: red-green is (11R − 12G + B)/11 and yellow-blue is (R + G − 2B)/9 over
        // the compressed responses.
        float redGreen = (float) (compressedGreen * -12.0 + compressedRed * 11.0 + compressedBlueDouble) / 11.0F;
        float yellowBlue = (float) (compressedRed + compressedGreen - compressedBlueDouble * 2.0) / 9.0F;
        float scaledGreen = compressedGreen * 20.0F;
        float u = (21.0F * compressedBlue + (compressedRed * 20.0F + scaledGreen)) / 20.0F;
        float achromatic = (compressedRed * 40.0F + scaledGreen + compressedBlue) / 20.0F;
        // atan2 returns −180..180 degrees, so e.g. −30 becomes 330, keeping hue in [0, 360).
        float hue = (float) Math.atan2(yellowBlue, redGreen) * 180.0F / 3.1415927F;
        if (hue < 0.0F) {
            hue += 360.0F;
        } else if (hue >= 360.0F) {
            hue -= 360.0F;
        }
        float hueRadians = 3.1415927F * hue / 180.0F;
        float ac = achromatic * conditions.nbb;
        float aw = conditions.aw;
        float c = conditions.c;
        // An achromatic response equal to aw gives J = 100; half of it gives 100·0.5^(c·z).
        float j = (float) Math.pow(ac / aw, conditions.z * c) * 100.0F;
        Math.sqrt(j / 100.0F);
        float awPlusFour = aw + 4.0F;
        // Adding 360 below 20.14 degrees is a full turn, so the cosine and thus t are unchanged.
        float t = (float) (Math.cos((hue < 20.14 ? 360.0F + hue : hue) * 3.141592653589793 / 180.0 + 2.0) + 3.8)
                * 0.25F * 3846.1538F * conditions.nc * conditions.ncb * (float) Math.sqrt(yellowBlue * yellowBlue + redGreen * redGreen) / (u + 0.305F);
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, conditions.n), 0.73) * (float) Math.pow(t, 0.9);
        // Chroma scales alpha by √(J/100), so J = 0 forces chroma to 0.
        float chroma = alpha * (float) Math.sqrt(j / 100.0);
        float colorfulness = conditions.flRoot * chroma;
        Math.sqrt(alpha * c / awPlusFour);
        // M* = ln(1 + 0.0228·M)/0.0228, as 43.85965 ≈ 1/0.0228; colorfulness 0 gives M* = 0 and
        // zero a/b axes.
        float mStar = (float) Math.log(colorfulness * 0.0228F + 1.0F) * 43.85965F;
        double hueRadiansDouble = hueRadians;
        float aStar = mStar * (float) Math.cos(hueRadiansDouble);
        float bStar = mStar * (float) Math.sin(hueRadiansDouble);
        return new ColorAppearance(hue, chroma, j, 1.7F * j / (0.007F * j + 1.0F), aStar, bStar);
    }

    /**
     * Skips the pixel path entirely and trusts the given J, chroma and hue without range checks;
     * a/b axes use the same M* formula as fromArgb.
     */
    public static ColorAppearance fromJch(float j, float chroma, float hue) {
        AnimKeyframe conditions = AnimKeyframe.DEFAULT;
        float c = conditions.c;
        double lightnessRatio = j / 100.0;
        Math.sqrt(lightnessRatio);
        float awPlusFour = conditions.aw + 4.0F;
        float colorfulness = conditions.flRoot * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(lightnessRatio) * conditions.c / awPlusFour);
        float mStar = (float) Math.log(colorfulness * 0.0228 + 1.0) * 43.85965F;
        double hueRadians = 3.1415927F * hue / 180.0F;
        float aStar = mStar * (float) Math.cos(hueRadians);
        float bStar = mStar * (float) Math.sin(hueRadians);
        return new ColorAppearance(hue, chroma, j, 1.7F * j / (0.007F * j + 1.0F), aStar, bStar);
    }

    /**
     * Inverts fromArgb step by step using the given conditions rather than DEFAULT.
     */
    public final int toArgb(AnimKeyframe conditions) {
        float chroma = this.chroma;
        float lightness = this.lightness;
        float alpha;
        // Chroma or lightness of zero gives alpha 0, which also avoids dividing by √0 when J is 0.
        if (chroma != 0.0 && lightness != 0.0) {
            alpha = chroma / (float) Math.sqrt(lightness / 100.0);
        } else {
            alpha = 0.0F;
        }
        // The exponent 1/0.9 undoes the pow(t, 0.9) used going forward.
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, conditions.n), 0.73), 1.1111111111111112);
        double hueRadians = hue * 3.1415927F / 180.0F;
        float eHue = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25F;
        // Inverts J = 100·(A/aw)^(c·z) to recover the achromatic response.
        float lightnessFactor = (float) Math.pow(lightness / 100.0, 1.0 / conditions.c / conditions.z);
        float ac = conditions.aw * lightnessFactor;
        float p1 = eHue * 3846.1538F * conditions.nc * conditions.ncb;
        float p2 = ac / conditions.nbb;
        float hueSin = (float) Math.sin(hueRadians);
        float hueCos = (float) Math.cos(hueRadians);
        // Solves for the scale that, applied to cos h and sin h, reproduces the opponent axes for
        // this t and achromatic level.
        float gamma = (0.305F + p2) * 23.0F * t / (t * 108.0F * hueSin + (11.0F * t * hueCos + p1 * 23.0F));
        float redGreen = hueCos * gamma;
        float yellowBlue = gamma * hueSin;
        float scaledP2 = p2 * 460.0F;
        // Rebuilds the three compressed cone responses from the achromatic level and the two
        // opponent axes.
        float redA = (288.0F * yellowBlue + (451.0F * redGreen + scaledP2)) / 1403.0F;
        float greenA = (scaledP2 - 891.0F * redGreen - 261.0F * yellowBlue) / 1403.0F;
        float blueA = (scaledP2 - redGreen * 220.0F - yellowBlue * 6300.0F) / 1403.0F;
        // Undoes the 400·f/(f+27.13) compression; magnitudes beyond 400 make the ratio negative
        // and are clamped to 0, and the 1/0.42 exponent reverses the forward power.
        float redBase = (float) Math.max(0.0, Math.abs(redA) * 27.13 / (400.0 - Math.abs(redA)));
        float redSign = Math.signum(redA);
        float flFactor = 100.0F / conditions.fl;
        float redC = redSign * flFactor * (float) Math.pow(redBase, 2.380952380952381);
        float greenBase = (float) Math.max(0.0, Math.abs(greenA) * 27.13 / (400.0 - Math.abs(greenA)));
        float greenC = Math.signum(greenA) * flFactor * (float) Math.pow(greenBase, 2.380952380952381);
        float blueBase = (float) Math.max(0.0, Math.abs(blueA) * 27.13 / (400.0 - Math.abs(blueA)));
        float blueC = Math.signum(blueA) * flFactor * (float) Math.pow(blueBase, 2.380952380952381);
        float[] rgbD = conditions.rgbD;
        // Dividing by rgbD removes the adaptation gains applied in fromArgb.
        float redF = redC / rgbD[0];
        float greenF = greenC / rgbD[1];
        float blueF = blueC / rgbD[2];
        float[][] camToXyz = ColorMath.CAM_RGB_TO_XYZ;
        float[] xRow = camToXyz[0];
        float x = xRow[2] * blueF + (xRow[1] * greenF + xRow[0] * redF);
        float[] yRow = camToXyz[1];
        float y = yRow[2] * blueF + (yRow[1] * greenF + yRow[0] * redF);
        float[] zRow = camToXyz[2];
        float zPartial = greenF * zRow[1] + redF * zRow[0];
        // The XYZ triple is turned back into a packed color by XyzConverter.
        return XyzConverter.xyzToColor(x, y, blueF * zRow[2] + zPartial);
    }
}
