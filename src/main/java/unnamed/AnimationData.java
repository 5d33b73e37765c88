package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class AnimationData {

	Image image;

	private int frameId = -1;
	byte[] pixels;
	byte[] frameData;
	byte[][] frameLayers;
	byte[][] layerData;
	byte[] layerCounts;
	private byte[] layerFlags;

	short[] layerShorts;

	public final int load(final InputStream stream) {
		int cursor = 0;

		frameId = GameScreen.readUnsignedShort(stream);
		System.out.println("ID====" + frameId);

		final int pixelWords = GameScreen.readUnsignedShort(stream);
		pixels = new byte[pixelWords << 2];
		cursor += 4;
		cursor += GameScreen.readFully(stream, pixels, 0, pixelWords << 2);

		final int frameCount = GameScreen.readUnsignedShort(stream);
		cursor += 2;
		frameData = new byte[frameCount << 3];
		frameLayers = new byte[frameCount][];

		for (int f = 0; f < frameCount; f++) {
			GameScreen.readByteOrMinus1(stream);
			final int unused = 0;
			final int count = GameScreen.readByteOrMinus1(stream);
			cursor += 2;

			frameLayers[f] = new byte[count << 2];
			cursor += GameScreen.readFully(stream, frameLayers[f], 0, count << 2);
			cursor += GameScreen.readFully(stream, frameData, f << 3, 8);
		}

		final int levelCount = GameScreen.readUnsignedShort(stream);
		cursor += 2;
		layerCounts = new byte[levelCount];
		layerData = new byte[levelCount][];
		layerFlags = new byte[levelCount];
		layerShorts = new short[levelCount << 2];

		for (int i = 0; i < levelCount; i++) {
			final int total = GameScreen.readByteOrMinus1(stream);
			final int count = GameScreen.readByteOrMinus1(stream);
			cursor += 2;
			layerCounts[i] = (byte) count;

			layerData[i] = new byte[count << 1];
			cursor += GameScreen.readFully(stream, layerData[i], 0, count << 1);

			layerFlags[i] = (byte) GameScreen.readByteOrMinus1(stream);
			cursor++;

			final int shortCount = (total - 1 - (count << 1) - 1) / 2;

			for (int j = 0; j < shortCount; j++) {
				final int unused2 = j;
				layerShorts[(i << 2) + j] = (short) GameScreen.readUnsignedShort(stream);
				cursor += 2;
			}
		}

		return cursor;
	}

	final boolean applyFrame() {
		switch (frameId) {
			case 0:
				image = GameScreen.idle;
				break;
			case 1:
				image = GameScreen.walk;
				break;
			case 2:
				image = GameScreen.jump;
				break;
			case 3:
				image = GameScreen.fall;
				break;
			case 4:
				image = GameScreen.attack;
				break;
			case 5:
				image = GameScreen.hurt;
				break;
			case 6:
				image = GameScreen.guard;
				break;
			case 7:
				image = GameScreen.dash;
				break;
			case 8:
				image = GameScreen.special;
				break;
			case 9:
				image = GameScreen.fighterA[0];
				break;
			case 10:
				image = GameScreen.fighterA[1];
				break;
			case 11:
				image = GameScreen.fighterC[0];
				break;
			case 12:
				image = GameScreen.fighterC[1];
				break;
			case 13:
				image = GameScreen.fighterB[0];
				break;
			case 14:
				image = GameScreen.fighterB[1];
				break;
			case 15:
				image = GameScreen.fighterD[0];
				break;
			case 16:
				image = GameScreen.fighterD[1];
				break;
			case 17:
				image = GameScreen.fighterE[0];
				break;
			case 18:
				image = GameScreen.fighterE[1];
				break;
			case 19:
				image = GameScreen.fighterF[0];
				break;
			case 20:
				image = GameScreen.fighterF[1];
				break;
			case 21:
				image = GameScreen.fighterG[0];
				break;
			case 22:
				image = GameScreen.fighterG[1];
				break;
			case 23:
				image = GameScreen.fighterH[0];
				break;
			case 24:
				image = GameScreen.fighterH[1];
				break;
		}

		return true;
	}

	public final int getValue(final int frame, final int index) {
		if (frame < 0 || frame >= layerCounts.length) {
			return -1;
		}
		if (index < 0 || index >= layerCounts[frame]) {
			return -1;
		}
		return layerData[frame][index << 1];
	}
}
