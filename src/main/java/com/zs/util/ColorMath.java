/*
 * Converts a packed RGB int to hue, saturation and value, and turns a hue into an x and y offset
 * using seven hue sectors of fixed widths. The two offset methods share the same sector lookup and
 * fractions. They differ only in the base term: bounceOffset adds half the sector width,
 * glideOffset the full width.
 */
package com.zs.util;

public class ColorMath {
	public static float[] rgbToHsv(int rgb)
	{
		// Bits above 23 are ignored. Example: 0xFF8000 gives r 255, g 128, b 0, so h = 128/255 *
		// 60 ≈ 30.1, s = 1, v = 1.
		int r = (rgb>>16) & 0xFF;
		int g = (rgb>>8) & 0xFF;
		int b = (rgb>>0) & 0xFF;

		int max = Math.max(Math.max(r,g),b);
		int min = Math.min(Math.min(r,g),b);

		if(max==min)
		{
			// Greys get hue and saturation 0, which also avoids dividing by max - min = 0, and by
			// max for black.
			return new float[]{0.0f,0.0f,(float)max/255};
		}

		float h = 0.0f;
		if(r==max)
		{
			h = (float)(g-b)/(max-min);
		}
		else if (g==max)
		{
			h = (float)(b-r)/(max-min)+2.0f;
		}
		else if(b==max)
		{
			h = (float)(r-g)/(max-min)+4.0f;
		}

		h*=60;
		float s = (float)(max-min)/max;
		float v = (float) max/255;

		// Only the r == max branch can give a negative h; adding 360 keeps h in [0, 360).
		if(h<0)h+=360;
		return new float[]{h,s,v};
	}

	/**
	 * Sector 0 takes hues above 330 or below 15, wrapping across 0.
	 */
	private static int hueSector(float hue)
	{
		if(hue>=15 && hue<=45) return 1;
		else if(hue>45 && hue<=75) return 2;
		else if(hue>75 && hue<=155) return 3;
		else if(hue>155 && hue<=186) return 4;
		else if(hue>186 && hue<=278) return 5;
		else if(hue>278 && hue<=330) return 6;
		else return 0;
	}

	public static float[] bounceOffset(float[] hsv, float colorBalance, float catchRatioH ) {
			// Each width is its sector's span in degrees, with sector 0 running from 330 across 0
			// to 15 (45 degrees).
			int widths[] = {45,30,30,83,31,92,52};
			int subStarts[][] = {{330,15},{15,45},{45,75},{75,155},{155,186},{186,278},{278,330}};

		float xOff = 0.0f;
		float yOff = 0.0f;
		int sector = hueSector(hsv[0]);

		float div = widths[sector];
		// offH is the distance from the sector's start and offT the distance to its end, so fracH
		// + fracT is 1 within a sector.
		float offH = hsv[0]-subStarts[sector][0];
		float offT = subStarts[sector][1]-hsv[0];


		float fracH = offH/div;
		float fracT = offT/div;


		if(sector==0) {
			// In sector 0 one distance crosses 0 degrees and comes out negative, and adding 360
			// corrects it. For example, hue 5 gives offH -325 to 35 and offT 10, so offH > offT
			// picks the sector-1 width.
			if(offH<=0)
			{
				offH = offH + 360.0f;
			}
			if(offT<=0)
			{
				offT = offT + 360.0f;
			}
			fracH=offH/div;
			fracT=offT/div;
			if (offH > offT) {
				xOff = fracH * ((div*0.5f + widths[sector+1]*fracH + colorBalance) * catchRatioH);
				yOff = fracT * ((div*0.5f + widths[sector+1]*fracH + colorBalance) * catchRatioH);
			}
			else
			{
				xOff = fracH * ((div*0.5f + widths[6]*fracT + colorBalance) * catchRatioH);
				yOff = fracT * ((div*0.5f + widths[6]*fracT + colorBalance) * catchRatioH);
			}

		}
		else {
			// The neighbouring width comes from the nearer end. With hue 30, colorBalance 0 and
			// catchRatioH 1, sector 1 has fracH = fracT = 0.5 and the tie goes to sector 2, so
			// both offsets are 0.5 * (15 + 15) = 15.
			if(offH<offT)
			{
				xOff=fracH*((div*0.5f+widths[sector-1]*fracT + colorBalance) * catchRatioH);
				yOff=fracT * ((div*0.5f+widths[sector-1]*fracT + colorBalance) * catchRatioH);
			}
			else
			{
				int nextSector=sector==6?0:sector+1;
				xOff=fracH*((div*0.5f + widths[nextSector]*fracH + colorBalance) * catchRatioH);
				yOff=fracT*((div*0.5f + widths[nextSector]*fracH + colorBalance) * catchRatioH);
			}
		}

		return new float[]{xOff,yOff};
	}

	public static float[] glideOffset(float[] hsv, float colorBalance, float catchRatioH ) {
		int widths[] = {45,30,30,83,31,92,52};
		int subStarts[][] = {{330,15},{15,45},{45,75},{75,155},{155,186},{186,278},{278,330}};

		float xOff = 0.0f;
		float yOff = 0.0f;
		int sector = hueSector(hsv[0]);

		float div = widths[sector];
		float offH = hsv[0]-subStarts[sector][0];
		float offT = subStarts[sector][1]-hsv[0];


		float fracH = offH/div;
		float fracT = offT/div;


		if(sector==0) {
			if(offH<=0)
			{
				offH = offH + 360.0f;
			}
			if(offT<=0)
			{
				offT = offT + 360.0f;
			}
			fracH=offH/div;
			fracT=offT/div;
			if (offH > offT) {
				xOff = fracH * ((widths[sector+1]*fracH + div + colorBalance) * catchRatioH);
				yOff = fracT * ((widths[sector+1]*fracH + div + colorBalance) * catchRatioH);
			}
			else
			{
				xOff = fracH * ((widths[6]*fracT + div + colorBalance) * catchRatioH);
				yOff = fracT * ((widths[6]*fracT + div + colorBalance) * catchRatioH);
			}

		}
		else {
			if(offH<offT)
			{
				xOff=fracH*((widths[sector-1]*fracT + div + colorBalance) * catchRatioH);
				yOff=fracT * ((widths[sector-1]*fracT + div + colorBalance) * catchRatioH);
			}
			else
			{
				int nextSector=sector==6?0:sector+1;
				xOff=fracH*((widths[nextSector]*fracH + div + colorBalance) * catchRatioH);
				yOff=fracT*((widths[nextSector]*fracH + div + colorBalance) * catchRatioH);
			}
		}

		return new float[]{xOff,yOff};
	}
}
