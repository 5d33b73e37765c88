/*
 * Parses one animation set from a stream: a header id, a table of 4-byte clip rectangles, frames
 * made of 4-byte parts with an 8-byte box each, and states that list frames as 2-byte pairs with a
 * flag byte and motion shorts. load must run before the other methods: frameAt looks up frame
 * entries by state and step, and attachImage binds the image chosen by the header id from images
 * held on GameScreen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class AnimationData {

	Image image;

	private int frameId = -1;
	byte[] clipRects;
	byte[] frameBoxes;
	byte[][] frameParts;
	byte[][] stateFrames;
	byte[] stateLengths;
	private byte[] stateFlags;

	short[] stateMotion;

	/**
	 * Returns a running count of bytes read: both header shorts count as four bytes, and each
	 * readBytes call adds whatever it returns.
	 */
	public final int load(final InputStream stream) {
		int cursor = 0;

		frameId = GameScreen.readShort(stream);
		System.out.println("ID====" + frameId);

		final int rectCount = GameScreen.readShort(stream);
		clipRects = new byte[rectCount << 2];
		cursor += 4;
		cursor += GameScreen.readBytes(stream, clipRects, 0, rectCount << 2);

		final int frameCount = GameScreen.readShort(stream);
		cursor += 2;
		frameBoxes = new byte[frameCount << 3];
		frameParts = new byte[frameCount][];

		for (int f = 0; f < frameCount; f++) {
			// The byte before the part count is read and discarded; each frame then takes count*4
			// part bytes, followed by its 8 box bytes at offset f*8.
			GameScreen.readByte(stream);
			final int count = GameScreen.readByte(stream);
			cursor += 2;

			frameParts[f] = new byte[count << 2];
			cursor += GameScreen.readBytes(stream, frameParts[f], 0, count << 2);
			cursor += GameScreen.readBytes(stream, frameBoxes, f << 3, 8);
		}

		final int stateCount = GameScreen.readShort(stream);
		cursor += 2;
		stateLengths = new byte[stateCount];
		stateFrames = new byte[stateCount][];
		stateFlags = new byte[stateCount];
		stateMotion = new short[stateCount << 2];

		for (int i = 0; i < stateCount; i++) {
			final int total = GameScreen.readByte(stream);
			final int count = GameScreen.readByte(stream);
			cursor += 2;
			stateLengths[i] = (byte) count;

			stateFrames[i] = new byte[count << 1];
			cursor += GameScreen.readBytes(stream, stateFrames[i], 0, count << 1);

			stateFlags[i] = (byte) GameScreen.readByte(stream);
			cursor++;

			// The state's leading byte covers the count byte, the frame pairs, the flag byte and
			// the motion shorts. For example, total 10 with count 2 gives (10-1-4-1)/2 = 2 shorts,
			// stored in stateMotion from index i*4.
			final int motionCount = (total - 1 - (count << 1) - 1) / 2;

			for (int j = 0; j < motionCount; j++) {
				stateMotion[(i << 2) + j] = (short) GameScreen.readShort(stream);
				cursor += 2;
			}
		}

		return cursor;
	}

	/**
	 * Ids 0 to 24 each pick one image; any other id leaves image as it was, and the method returns
	 * true in every case.
	 */
	final boolean attachImage() {
		switch (frameId) {
			case 0:
				image = GameScreen.mingrenImage;
				break;
			case 1:
				image = GameScreen.ceoImage;
				break;
			case 2:
				image = GameScreen.xiaoyingImage;
				break;
			case 3:
				image = GameScreen.zuozhuImage;
				break;
			case 4:
				image = GameScreen.kakaxiImage;
				break;
			case 5:
				image = GameScreen.xiaoliImage;
				break;
			case 6:
				image = GameScreen.woailuoImage;
				break;
			case 7:
				image = GameScreen.zilaiyeImage;
				break;
			case 8:
				image = GameScreen.dashewanImage;
				break;
			case 9:
				image = GameScreen.mingrenFrames[0];
				break;
			case 10:
				image = GameScreen.mingrenFrames[1];
				break;
			case 11:
				image = GameScreen.xiaoyingFrames[0];
				break;
			case 12:
				image = GameScreen.xiaoyingFrames[1];
				break;
			case 13:
				image = GameScreen.zuozhuFrames[0];
				break;
			case 14:
				image = GameScreen.zuozhuFrames[1];
				break;
			case 15:
				image = GameScreen.kakaxiFrames[0];
				break;
			case 16:
				image = GameScreen.kakaxiFrames[1];
				break;
			case 17:
				image = GameScreen.xiaoliFrames[0];
				break;
			case 18:
				image = GameScreen.xiaoliFrames[1];
				break;
			case 19:
				image = GameScreen.woailuoFrames[0];
				break;
			case 20:
				image = GameScreen.woailuoFrames[1];
				break;
			case 21:
				image = GameScreen.zilaiyeFrames[0];
				break;
			case 22:
				image = GameScreen.zilaiyeFrames[1];
				break;
			case 23:
				image = GameScreen.dashewanFrames[0];
				break;
			case 24:
				image = GameScreen.dashewanFrames[1];
				break;
		}

		return true;
	}

	/**
	 * Returns -1 when the state or step is out of range; otherwise returns the first byte of the
	 * step's pair, which is negative for stored values above 127.
	 */
	public final int frameAt(final int state, final int step) {
		if (state < 0 || state >= stateLengths.length) {
			return -1;
		}
		if (step < 0 || step >= stateLengths[state]) {
			return -1;
		}
		return stateFrames[state][step << 1];
	}
}
