package com.symerex.rocketmania;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Does a device's part for AudioTrack that Robolectric leaves out: a static track takes its clip
 * as 16-bit samples given as shorts, and plays the whole clip each time play is called. The clip
 * reaches ShadowAudioTrack's audio data listeners as bytes when it plays, as streamed bytes do
 * when they are written. A track keeps its notification marker. Named in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {

	@RealObject
	private AudioTrack mTrack;
	private byte[] mClip;
	private int mMarker;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		if (ReflectionHelpers.<Integer>getField(mTrack, "mDataLoadMode") != AudioTrack.MODE_STATIC)
			throw new UnsupportedOperationException("Only a static track takes shorts here");
		ByteBuffer clip = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
		clip.asShortBuffer().put(data, offset, size);
		mClip = clip.array();
		return size;
	}

	@Implementation
	protected int native_set_marker_pos(int marker) {
		mMarker = marker;
		return AudioTrack.SUCCESS;
	}

	@Implementation
	protected int native_get_marker_pos() {
		return mMarker;
	}

	@Override
	@Implementation
	protected void play() {
		super.play();
		if (mClip != null)
			native_write_byte(mClip, 0, mClip.length, AudioFormat.ENCODING_PCM_16BIT, false);
	}
}
