/*
 * Keeps the level's objects as fixed 19-byte records, binds a Fighter to each record as it comes
 * near the camera, and drives their per-frame update, drawing and the camera. load splits the
 * record bytes and keeps a pristine copy. step re-reads every bound Fighter from that copy and
 * snaps the camera; update advances each active Fighter and eases the camera after it. Slots 0 and
 * 1, and records of a few types, hold their own Fighters for the whole level, while the rest
 * borrow from a pool of 50 that reset and restore release. The camera follows slot 0.
 */
package unnamed;

public final class GameWorld {

	/**
	 * Camera top-left in pixels, used by visibility tests and passed to every draw.
	 */
	static int offsetX = 0;
	static int offsetY = 0;

	private static int capacity = 50;
	/**
	 * Pool entries lent to records that have no Fighter of their own; poolIds holds the record
	 * index each entry serves, or -1 when free.
	 */
	private static Fighter[] pool = new Fighter[capacity];
	private static short[] poolIds = new short[capacity];
	private static boolean[] poolUsed = new boolean[capacity];

	static Fighter[] slots;
	private static Fighter cameraTarget = new Fighter();

	static int count;

	/**
	 * Animation sets whose images are rebound at step and dropped at reset.
	 */
	static AnimationData[] records;

	/*
	 * 19-byte chunks
	 */
	private static byte[] data;
	/**
	 * backup holds the bytes as loaded; backupCopy is refilled from it at each step, and restore
	 * copies it back into data.
	 */
	private static byte backup[];
	private static byte backupCopy[];

	private static int[] offsets;
	/**
	 * For each record, a box reaching 150 pixels around the position shorts at record offsets 7
	 * and 9, stored as minX, minY, maxX, maxY.
	 */
	private static int[][] bounds;

	private static int shakeX;
	private static int shakeY;

	/**
	 * Type byte of each record in load order; typeCount grows by one per record, and only load
	 * changes it.
	 */
	public static int types[] = new int[capacity];
	public static int typeCount = 0;

	/**
	 * Set by a kind 1 Fighter in state 2; it makes moveCamera hold offsetX between minScroll and
	 * maxScroll, and init clears it.
	 */
	private static boolean scrolling = false;

	/**
	 * Camera position at the end of the previous moveCamera, used to tell whether the camera
	 * moved.
	 */
	private static int lastX;
	private static int lastY;

	static int minScroll;
	static int maxScroll;

	public GameWorld() {
		for (int i = 0; i < capacity; i++) {
			pool[i] = new Fighter();
			poolIds[i] = -1;
			poolUsed[i] = false;
		}
	}

	/**
	 * Takes the first free pool entry, marks it as serving the given record, resets it and loads
	 * the record's bytes into it. The slot keeps that Fighter until reset or restore frees it.
	 */
	private static Fighter allocate(final int slot) {
		Fighter owner = null;
		for (int i = 0; i < capacity; i++) {
			if (!poolUsed[i]) {
				owner = pool[i];
				poolIds[i] = (short) slot;
				poolUsed[i] = true;

				owner.reset();
				break;
			}
		}
		slots[slot] = owner;
		owner.load(data, offsets[slot]);
		return owner;
	}

	/**
	 * Drops images from the animation sets and unbinds Fighters from records above 1 unless they
	 * are permanent, then marks the whole pool free. The pooled Fighters themselves are reset only
	 * when allocate hands them out again.
	 */
	public static void reset() {
		if (records != null) {
			for (int i = 0; i < records.length; i++) {
				records[i].image = null;
			}
		}

		if (slots != null) {
			for (int i = 0; i < count; i++) {
				if (slots[i] != null && i > 1 && slots[i].permanent == 0) {
					slots[i] = null;
				}
			}
		}

		for (int i = 0; i < capacity; i++) {
			poolIds[i] = -1;
			poolUsed[i] = false;
		}
	}

	/**
	 * Restarts the world from its loaded state: images are rebound, the record bytes are reverted
	 * to backup before each bound Fighter reads its record again, and records now on screen get
	 * pooled Fighters.
	 */
	public final void step() {
		for (int i = 0; i < records.length; i++) {
			records[i].attachImage();
		}

		cameraTarget.reset();
		slots[0].reset();

		System.arraycopy(backup, 0, data, 0, backup.length);
		// The snapshot taken here is the state restore later returns to.
		System.arraycopy(backup, 0, backupCopy, 0, backup.length);

		for (int i = 0; i < count; i++) {
			Fighter owner;
			if ((owner = slots[i]) != null) {
				owner.load(data, offsets[i]);
			}
		}

		for (int i = 0; i < count; i++) {
			if (isVisible(offsetX, offsetY, i) && slots[i] == null) {
				allocate(i);
			}
		}

		// The camera jumps straight to slot 0 instead of easing.
		moveCamera(true, slots[0]);
	}

	/**
	 * Bytes past the last multiple of 19 form no record; the method always returns 0.
	 */
	public static int load(final byte[] bytes, final int length) {
		backup = new byte[length];
		backupCopy = new byte[length];
		data = new byte[length];
		System.arraycopy(bytes, 0, data, 0, length);
		System.arraycopy(data, 0, backup, 0, length);
		offsets = new int[count = length / 19];
		bounds = new int[count][];
		slots = new Fighter[count];

		int offset = 0;
		for (int i = 0; i < count; i++) {
			offsets[i] = offset;

			// Slots 0 and 1 always get a dedicated Fighter, as do records whose type byte is 7,
			// 25, 1, 23 or 30. The permanent mark on the latter makes reset and restore keep them.
			if (i <= 1) {
				slots[i] = new Fighter();
			} else if (data[i * 19] == 7 || data[i * 19] == 25 || data[i * 19] == 1 || data[i * 19] == 23
					|| data[i * 19] == 30) {
				slots[i] = new Fighter();
				slots[i].permanent = 1;
			}

			bounds[i] = new int[4];
			// For example, a record at 400,120 gets the box 250,-30 to 550,270.
			bounds[i][0] = GameScreen.readShortAt(data, offset + 7) - 150;
			bounds[i][1] = GameScreen.readShortAt(data, offset + 9) - 150;
			bounds[i][2] = GameScreen.readShortAt(data, offset + 7) + 150;
			bounds[i][3] = GameScreen.readShortAt(data, offset + 9) + 150;

			types[typeCount] = data[offset];
			typeCount++;

			offset += 19;
		}

		return 0;
	}

	/**
	 * Slots are drawn from the highest index down, so lower slots end up on top, with slot 0 drawn
	 * last.
	 */
	public static void draw() {
		final int[] indices = new int[20];
		Fighter owner;

		for (int i = count - 1; i >= 0; i--) {
			if ((owner = slots[i]) != null && owner.flags[3]) {
				owner.draw(offsetX, offsetY);
			}
		}

		for (int i = 1; i < indices.length; i++) {
			if (indices[i - 1] != 0 && (owner = slots[indices[i - 1]]) != null && owner.flags[3]) {
				owner.draw(offsetX, offsetY);
			}
		}

		// Fighter drawing may narrow the clip, so the full screen is restored for whatever draws
		// next.
		GameScreen.gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**
	 * Record 28 counts as visible wherever the camera is; any other record is visible only when
	 * its 150-pixel box overlaps the screen rectangle at the camera.
	 */
	private static boolean isVisible(final int cameraX, final int cameraY, final int index) {
		if (index == 28) {
			return true;
		}
		return cameraX <= bounds[index][2] && cameraY <= bounds[index][3]
				&& cameraX + GameScreen.screenWidth >= bounds[index][0]
				&& cameraY + GameScreen.screenHeight >= bounds[index][1];
	}

	/**
	 * Scans from the highest slot down and returns the first active Fighter that source collides
	 * with, skipping source itself and any Fighter whose params[0] is 99; returns null when none
	 * is found.
	 */
	static Fighter findTarget(final Fighter source) {
		Fighter owner;

		for (int i = count - 1; i >= 0; i--) {
			if ((owner = slots[i]) != null && owner.flags[3] && owner != source && owner.params[0] != 99
					&& source.collides(owner)) {
				return owner;
			}
		}

		return null;
	}

	/**
	 * Runs each frame, handling Fighters from the highest slot down and allocating pooled ones as
	 * records come into view. Only active Fighters that have a frame and are on screen (or have
	 * kind below 1) move, get acceleration applied and run their kind's logic.
	 */
	public final void update() {
		for (int i = count - 1; i >= 0; i--) {
			Fighter owner = slots[i];
			if (isVisible(offsetX, offsetY, i) && owner == null) {
				owner = allocate(i);
			}
			if (owner == null) {
				continue;
			}

			if (owner.tick > 0) {
				owner.tick--;
			}

			if (owner.flags[3]) {
				if (owner.frame != -1 && (owner.kind < 1 || Fighter.overlapsView(owner))) {
					if (owner.blocked > 0) {
						owner.blocked--;
					}

					// Kinds 16 and 26 are not listed, so they do not move here.
					switch (owner.kind) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 17:
						case 18:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 25:
						case 27:
						case 28:
						case 29:
						case 30:
						case 31:
							owner.move(false);
							break;
					}

					owner.velX += owner.accelX;
					owner.velY += owner.accelY;

					// Falling speed is capped at 4096, which is 16 pixels per frame in the 8-bit
					// fixed point used for positions.
					if (owner.velY > 4096) {
						owner.velY = 4096;
					}

					switch (owner.kind) {
						case 0:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							owner.think();
							break;
						case 1: {
							final Fighter partner = slots[0];

							if (owner.state == 3 || owner.state == 7) {
								owner.posX = partner.posX;
								owner.posY = partner.posY;
							}

							switch (owner.state) {
								case 2:
									// Places this Fighter midway between slots 0 and 6 and locks
									// the scroll range around it. With slot 0 at x 100 and slot 6
									// at 300, it sits at 200, and on a 240-wide screen minScroll
									// and maxScroll both become 80 unless clamped to the map.
									int offset = Math.abs((slots[0].posX
											- slots[6].posX)
											/ 2);
									int anchor = slots[0].posX >= slots[6].posX ? 6 : 0;
									owner.posX = slots[anchor].posX + offset;
									int left = (owner.posX >> 8) - GameScreen.screenWidth / 2;
									int right = (owner.posX >> 8) + GameScreen.screenWidth / 2;

									if (left == -1 && right == -1) {
										minScroll = offsetX;
										maxScroll = offsetX;
									} else {
										minScroll = left;
										if (minScroll < 0) {
											minScroll = 0;
										}
										maxScroll = right - GameScreen.screenWidth;
										if (maxScroll > GameScreen.mapWidths[0]
												* GameScreen.tileW - GameScreen.screenWidth) {
											maxScroll = GameScreen.mapWidths[0] * GameScreen.tileW
													- GameScreen.screenWidth;
										}
									}

									scrolling = true;
									break;
							}
							break;
						}
						case 9:
						case 10: {
							Fighter player = null;

							// For kinds 9, 10, 12 and 15 alike, params[0] of 99 makes the Fighter
							// hurt slot 0 by 10 when slot 0 touches it while in state 17 or below.
							if (owner.params[0] == 99 && (player = slots[0]).collides(owner)
									&& (player.state == 0 || player.state <= 17)) {
								player.hitByOpponent(10, owner.slot);
							}

							// Once the animation ends, state 0 restarts a sprite, and state 1
							// switches to a sprite picked by whether the slot index is below 7.
							switch (owner.state) {
								case 0:
									if (owner.animDone) {
										owner.setSprite(0, 0, false);
									}
									break;
								case 1:
									if (owner.animDone) {
										if (owner.slot < 7) {
											owner.setSprite(1, 3, false);
										} else {
											owner.setSprite(1, 7, false);
										}
									}
									break;
							}
							break;
						}
						case 11:
							owner.update(2);
							break;
						case 12: {
							Fighter player = null;

							if (owner.params[0] == 99 && (player = slots[0]).collides(owner)
									&& (player.state == 0 || player.state <= 17)) {
								player.hitByOpponent(10, owner.slot);
							}

							switch (owner.state) {
								case 0:
									if (owner.animDone) {
										owner.setSprite(2, 0, false);
									}
									break;
								case 1:
									if (owner.animDone) {
										if (owner.slot < 7) {
											owner.setSprite(1, 3, false);
										} else {
											owner.setSprite(1, 7, false);
										}
									}
									break;
							}
							break;
						}
						case 13:
						case 14:
							owner.update(3);
							break;
						case 15: {
							Fighter player = null;

							if (owner.params[0] == 99 && (player = slots[0]).collides(owner)
									&& (player.state == 0 || player.state <= 17)) {
								player.hitByOpponent(10, owner.slot);
							}

							switch (owner.state) {
								case 0:
									if (owner.animDone) {
										owner.setState(1, 1);
									}
									break;
								case 1:
									if (owner.animDone) {
										owner.setSprite(4, 0, false);
									}
									break;
							}
							break;
						}
						case 16:
							owner.update(4);
							break;
						case 17:
						case 18:
							owner.update(5);
							break;
						case 19:
						case 20:
							owner.update(6);
							break;
						case 21:
						case 22:
							owner.update(7);
							break;
						case 23:
						case 24:
							owner.update(8);
							break;
					}
				}
			}
		}

		moveCamera(false, slots[0]);
	}

	/**
	 * Returns how far the camera moves this frame toward a target delta pixels away, while its
	 * subject moves velocity pixels per frame. A delta no larger than the velocity is returned
	 * whole. Otherwise any same-direction velocity is taken off, the rest is cut to a step of 1,
	 * 2, 4 or 10 by size, and the velocity is added back. For example, delta 20 with velocity 3
	 * leaves 17, which becomes 4, giving 7.
	 */
	private static int clampDelta(final int delta, final int velocity) {
		int result = delta;
		if (Math.abs(delta) > Math.abs(velocity)) {
			if (velocity != 0 && delta / velocity > 0) {
				result -= velocity;
			}
			if (result > 0) {
				if (result < 3) {
					result = 1;
				} else if (result < 8) {
					result = 2;
				} else if (result < 32) {
					result = 4;
				} else {
					result = 10;
				}
				if (velocity > 0) {
					result += velocity;
				}
			} else {
				if (result > -2) {
					result = -1;
				} else if (result > -8) {
					result = -2;
				} else if (result > -32) {
					result = -4;
				} else {
					result = -10;
				}
				if (velocity < 0) {
					result += velocity;
				}
			}
		}
		return result;
	}

	/**
	 * Reverts the record bytes to the snapshot step took, unbinds Fighters from non-permanent
	 * records above 1 and frees their pool entries, then deactivates cameraTarget.
	 */
	static void restore(final boolean reset) {
		System.arraycopy(backupCopy, 0, data, 0, data.length);
		for (int i = 0; i < count; i++) {
			if (slots[i] != null && !slots[i].equals(slots) && i > 1 && slots[i].permanent == 0) {
				slots[i] = null;
				for (int j = 0; j < capacity; j++) {
					if (poolIds[j] == i) {
						poolIds[j] = -1;
						poolUsed[j] = false;
					}
				}
			}
		}
		if (cameraTarget != null) {
			cameraTarget.flags[3] = false;
		}
	}

	/**
	 * Aims the camera so owner sits at screen centre, shifted by its lead offsets when its kind is
	 * below 9. With instant set it jumps there; otherwise clampDelta eases the move, using
	 * velocities converted from fixed point to pixels.
	 */
	private static void moveCamera(final boolean instant, final Fighter owner) {
		int dx = 0;
		int dy = 0;
		int targetX = (owner.posX >> 8) - (GameScreen.screenWidth >> 1);
		int targetY = (owner.posY >> 8) - (GameScreen.screenHeight >> 1);

		if (owner.kind < 9) {
			dx = targetX + (owner.leadX - offsetX);
			dy = targetY + (owner.leadY - offsetY);
		} else {
			dx = targetX - offsetX;
			dy = targetY - offsetY;
		}

		if (instant) {
			GameScreen.needsRedraw = true;
			offsetX += dx;
			offsetY += dy;
		} else {
			int stepX = clampDelta(dx, owner.velX >> 8);
			int stepY = clampDelta(dy, owner.velY >> 8);
			offsetY += stepY;
			offsetX += stepX;

			// While scrolling is set, the camera stays within minScroll and maxScroll, and slot 0
			// is held 24 pixels inside either screen edge. In offsetX + 24 << 8 the whole sum is
			// shifted, because + binds tighter than <<.
			if (scrolling) {
				if (offsetX < minScroll) {
					offsetX = minScroll;
				}

				if (slots[0].posX >> 8 < offsetX + 24) {
					slots[0].posX = offsetX + 24 << 8;
				} else if (slots[0].posX >> 8 > offsetX + GameScreen.screenWidth - 24) {
					slots[0].posX = offsetX + GameScreen.screenWidth - 24 << 8;
				}

				if (offsetX > maxScroll) {
					offsetX = maxScroll;
				}
			}

			if (shakeX > 0) {
				shakeX--;
			}

			if (shakeY > 0) {
				shakeY--;
			}
		}

		if (offsetX < 0) {
			offsetX = 0;
		}

		// Slot 0 is kept at least 16 pixels (4096 in fixed point) from the map's left edge.
		if (slots[0].posX >> 8 < 16) {
			slots[0].posX = 4096;
		}

		if (slots[0].posX >> 8 > offsetX + GameScreen.screenWidth - 24) {
			slots[0].posX = offsetX + GameScreen.screenWidth - 24 << 8;
		}

		// At the map's right end, slot 0 reaching the right margin sets fading on every stage
		// except 13.
		if (offsetX > GameScreen.mapWidths[0] * GameScreen.tileW - GameScreen.screenWidth) {
			offsetX = GameScreen.mapWidths[0] * GameScreen.tileW - GameScreen.screenWidth;
			if (slots[0].posX >> 8 > offsetX + GameScreen.screenWidth - 24) {
				slots[0].posX = offsetX + GameScreen.screenWidth - 24 << 8;
				if (GameScreen.stage != 13) {
					GameScreen.fading = true;
				}
			}
		}

		if (offsetY < 0) {
			offsetY = 0;
		}

		// If slot 0 falls more than 64 pixels below the map bottom, it is moved to the respawn
		// point.
		if (offsetY > GameScreen.mapHeights[0] * GameScreen.tileH - GameScreen.screenHeight) {
			offsetY = GameScreen.mapHeights[0] * GameScreen.tileH - GameScreen.screenHeight;
			if ((slots[0].posY >> 8) - 64 > GameScreen.mapHeights[0] * GameScreen.tileH) {
				slots[0].posX = GameScreen.respawnX;
				slots[0].posY = GameScreen.respawnY;
			}
		}

		// sceneReady ends up true only when the camera moved during this call.
		if (lastX != offsetX || lastY != offsetY) {
			GameScreen.sceneReady = true;
			if (true == false && GameScreen.stage == 2) {
				GameScreen.sceneReady = true;
			}
		} else {
			GameScreen.sceneReady = false;
		}

		lastX = offsetX;
		lastY = offsetY;
	}

	/**
	 * Resets the scroll range to the whole map width and turns scrolling off.
	 */
	public static void init() {
		minScroll = 0;
		maxScroll = GameScreen.mapWidths[0] * GameScreen.tileW - GameScreen.screenWidth;
		scrolling = false;
	}
}
