package com.zalvobex.jolimark_invoice.device;

/**
 * Slider callbacks of PixelAdjustPopup. Every method receives the value of a released slider.
 */
public interface PixelAdjustListener {

	public void onSaturationChanged(int value);

	public void onBrightnessChanged(int value);

	public void onLevelChanged(int value);

}
