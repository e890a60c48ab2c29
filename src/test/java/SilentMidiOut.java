/*
 * Registers as a MIDI device provider that lists one device and returns the same shared Device for
 * any Info it is asked for, listed or not. Device is both the Synthesizer and its own only
 * Receiver: open and close just flip a flag, send drops each message, and the instrument and
 * soundbank calls answer empty, false or null.
 */
import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for a sound device, which this machine lacks: a synthesizer that takes every message and
 * plays nothing, so the host's MIDI player can be made and started. Named by the tests'
 * javax.sound.midi.Receiver and javax.sound.midi.Synthesizer properties.
 */
public class SilentMidiOut extends MidiDeviceProvider {
	/**
	 * The empty anonymous subclass is needed because MidiDevice.Info's constructor is protected.
	 */
	static final MidiDevice.Info INFO = new MidiDevice.Info("silent", "test", "MIDI output that plays nothing", "1") {
	};
	/**
	 * One shared instance, so the open flag set through one lookup is what every later getDevice
	 * caller sees.
	 */
	static final Device DEVICE = new Device();

	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] {INFO};
	}

	public MidiDevice getDevice(MidiDevice.Info info) {
		return DEVICE;
	}

	static class Device implements Synthesizer, Receiver {
		boolean open;

		public Info getDeviceInfo() {
			return INFO;
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		/**
		 * -1 is the javax.sound.midi answer for a device that does not support timing.
		 */
		public long getMicrosecondPosition() {
			return -1;
		}

		/**
		 * -1 means unlimited receivers; each one handed out is this same object.
		 */
		public int getMaxReceivers() {
			return -1;
		}

		/**
		 * Zero transmitters matches getTransmitter, which always throws MidiUnavailableException.
		 */
		public int getMaxTransmitters() {
			return 0;
		}

		public Receiver getReceiver() {
			return this;
		}

		public java.util.List<Receiver> getReceivers() {
			return java.util.Collections.<Receiver>singletonList(this);
		}

		public Transmitter getTransmitter() throws javax.sound.midi.MidiUnavailableException {
			throw new javax.sound.midi.MidiUnavailableException();
		}

		public java.util.List<Transmitter> getTransmitters() {
			return java.util.Collections.emptyList();
		}

		/**
		 * Each message and its timestamp are ignored, so no content or timing can make sending
		 * fail.
		 */
		public void send(MidiMessage message, long timeStamp) {
		}

		public int getMaxPolyphony() {
			return 0;
		}

		public long getLatency() {
			return 0;
		}

		/**
		 * Empty arrays rather than null let callers that loop over channels or voices simply do
		 * nothing.
		 */
		public MidiChannel[] getChannels() {
			return new MidiChannel[0];
		}

		public VoiceStatus[] getVoiceStatus() {
			return new VoiceStatus[0];
		}

		public boolean isSoundbankSupported(Soundbank soundbank) {
			return false;
		}

		public boolean loadInstrument(Instrument instrument) {
			return false;
		}

		public void unloadInstrument(Instrument instrument) {
		}

		public boolean remapInstrument(Instrument from, Instrument to) {
			return false;
		}

		public Soundbank getDefaultSoundbank() {
			return null;
		}

		public Instrument[] getAvailableInstruments() {
			return new Instrument[0];
		}

		public Instrument[] getLoadedInstruments() {
			return new Instrument[0];
		}

		public boolean loadAllInstruments(Soundbank soundbank) {
			return false;
		}

		public void unloadAllInstruments(Soundbank soundbank) {
		}

		public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) {
			return false;
		}

		public void unloadInstruments(Soundbank soundbank, Patch[] patchList) {
		}
	}
}
