/*
 * Drives an RGB LED port on a PF2 or WeDo 2.0 hub in either an indexed color mode or a direct RGB
 * mode. Setting a color stores it and queues one lazy write, and further changes made before that
 * write is built only update the stored value. When the requested mode differs from the current
 * one, the matching input format command goes in the same batch ahead of the write. The blinker
 * alternates white and dark through the indexed path.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.base.Command;
import com.prinerex.libsbrick.command.base.LazyCommand;
import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;
import com.prinerex.libsbrick.command.lego.pf2.WriteDirectModeData;
import com.prinerex.libsbrick.command.lego.wedo2.LedColorCommand;
import com.prinerex.libsbrick.command.lego.wedo2.LedRgbCommand;
import com.prinerex.libsbrick.command.lego.wedo2.SetInputFormat;

class LegoPf2Wedo2RgbLed implements RgbLed {
	enum Mode {
		INDEX,
		RGB
	}

	private final LegoPf2Wedo2Hub hub;
	private final int portId;
	private final Command pf2InputFormatIndexCommand;
	private final Command pf2InputFormatRgbCommand;
	private final Command wedo2InputFormatIndexCommand;
	private final Command wedo2InputFormatRgbCommand;
	/**
	 * Records the mode the port was last switched to, so a format command is sent only when the
	 * mode changes.
	 */
	private volatile Mode mode = null;
	private volatile LegoColor legoColor;
	private volatile boolean legoColorSent;
	private volatile int rgbColor;
	private volatile boolean rgbColorSent;
	private final Blinker blinker = new Blinker() {
		@Override
		protected void turnOn() {
			setColorByIndex(LegoColor.WHITE);
		}

		@Override
		protected void turnOff() {
			setColorByIndex(LegoColor.DARK);
		}
	};

	public LegoPf2Wedo2RgbLed(final LegoPf2Wedo2Hub hub, final int portId) {
		this.hub = hub;
		this.portId = portId;
		// The four format commands depend only on the port, so they are built once here and
		// reused.
		pf2InputFormatIndexCommand = new PortInputFormatSetupSingle(portId, 0, +Float.MAX_VALUE, false);
		pf2InputFormatRgbCommand = new PortInputFormatSetupSingle(portId, 1, +Float.MAX_VALUE, false);
		wedo2InputFormatIndexCommand = new SetInputFormat(portId, 23, 0, +Float.MIN_VALUE, 2, false);
		wedo2InputFormatRgbCommand = new SetInputFormat(portId, 23, 1, +Float.MIN_VALUE, 2, false);
		// reset assumes INDEX mode, so the first indexed color is written without a format
		// command, while the first RGB color triggers a switch.
		reset();
	}

	/**
	 * It also clears both pending flags, so a write queued before reset no longer holds back new
	 * ones, and a second write can be queued alongside it.
	 */
	public void reset() {
		mode = Mode.INDEX;
		legoColorSent = false;
		rgbColorSent = false;
	}

	@Override
	public void blink(final boolean on) {
		if (on)
			blinker.start();
		else {
			blinker.stop();
			// Turning blinking off leaves the LED white, not dark.
			setColorByIndex(LegoColor.WHITE);
		}
	}

	@Override
	public void light(final double brightness) {
		// Equal components give a gray; a brightness of 0.5 gives 128 on each channel.
		setColorByComponents(brightness, brightness, brightness);
	}

	@Override
	public void setColorByComponents(final double r, final double g, final double b) {
		// Each component is scaled to 0..255 and clamped; for example, r 1.0, g 0.5 and b 0.0 give
		// 255, 128 and 0.
		final int red = (int) Math.min(255, Math.max(0, Math.round(255. * r)));
		final int green = (int) Math.min(255, Math.max(0, Math.round(255. * g)));
		final int blue = (int) Math.min(255, Math.max(0, Math.round(255. * b)));
		// Red is packed in the low byte, so that example becomes 0x0080FF, and both writers unpack
		// it in the same order.
		rgbColor = red | (green << 8) | (blue << 16);
		ensureRgbColorSent();
	}

	@Override
	public void setColorByIndex(final LegoColor color) {
		legoColor = color;
		ensureLegoColorSent();
	}

	protected void ensureRgbColorSent() {
		if (rgbColorSent)
			return;
		// The flag is set before queuing. The lazy write clears it and reads rgbColor only when it
		// is built, so several calls in between send one write carrying the last color.
		rgbColorSent = true;
		final Command inputFormatCommand;
		final Command writeCommand;
		if (hub instanceof GenericLegoPf2Hub) {
			inputFormatCommand = pf2InputFormatRgbCommand;
			writeCommand = new LazyCommand(() -> {
				rgbColorSent = false;
				return new WriteDirectModeData(portId, 1, new byte[]{
					(byte) ((rgbColor >> 0) & 255),
					(byte) ((rgbColor >> 8) & 255),
					(byte) ((rgbColor >> 16) & 255)
				});
			});
		} else if (hub instanceof LegoWedo2SmartHub) {
			inputFormatCommand = wedo2InputFormatRgbCommand;
			writeCommand = new LazyCommand(() -> {
				rgbColorSent = false;
				return new LedRgbCommand((byte) portId, (byte) ((rgbColor >> 0) & 255), (byte) ((rgbColor >> 8) & 255), (byte) ((rgbColor >> 16) & 255));
			});
		} else
			throw new IllegalArgumentException("Connected hub must either be a LegoWedo2SmartHub, or a GenericLegoPf2Hub. I got: " + hub.getClass());
		// The format command comes first in the same batch, so the switch to RGB mode is ordered
		// before the color bytes.
		if (mode != Mode.RGB) {
			mode = Mode.RGB;
			hub.sendCommand(new Command[]{inputFormatCommand, writeCommand});
		} else
			hub.sendCommand(writeCommand);
	}

	protected void ensureLegoColorSent() {
		if (legoColorSent)
			return;
		legoColorSent = true;
		final Command inputFormatCommand;
		final Command writeCommand;
		if (hub instanceof GenericLegoPf2Hub) {
			inputFormatCommand = pf2InputFormatIndexCommand;
			writeCommand = new LazyCommand(new Supplier<Command>() {
				@Override
				public Command get() {
					legoColorSent = false;
					// The color's ordinal is sent as the index, so the order of the LegoColor
					// constants decides the value written; the WeDo 2.0 branch does the same.
					return new WriteDirectModeData(portId, 0, new byte[]{(byte) legoColor.ordinal()});
				}
			});
		} else if (hub instanceof LegoWedo2SmartHub) {
			inputFormatCommand = wedo2InputFormatIndexCommand;
			writeCommand = new LazyCommand(new Supplier<Command>() {
				@Override
				public Command get() {
					legoColorSent = false;
					return new LedColorCommand((byte) portId, (byte) legoColor.ordinal());
				}
			});
		} else
			throw new IllegalArgumentException("Connected hub must either be a LegoWedo2SmartHub, or a GenericLegoPf2Hub. I got: " + hub.getClass());
		if (mode != Mode.INDEX) {
			mode = Mode.INDEX;
			hub.sendCommand(new Command[]{inputFormatCommand, writeCommand});
		} else
			hub.sendCommand(writeCommand);
	}
}
