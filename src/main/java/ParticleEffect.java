/** Particle effect system for visual effects. */
public final class ParticleEffect {
	static void scatter(int slot, int x, int y, int radius, int speedMax, int speedMin, int count) {
		for (int i = 0; i < count; i++) {
			// Speed runs from speedMin to speedMax - 1; equal bounds throw ArithmeticException.
			int speed = speedMin + ByteUtils.nextRandom(speedMax - speedMin);
			int angle = ByteUtils.nextRandom(102942);
			int dirX = FixedMath.cos(angle);
			int dirY = FixedMath.sin(angle);
			// Each particle starts radius along its random direction from (x, y) and moves at
			// speed along it.
			SpriteTable.encodeSprite(slot, x + FixedMath.toIntFloor(dirX * radius),
					y + FixedMath.toIntFloor(dirY * radius), speed * dirX, speed * dirY);
		}
	}

	static void jitter(int slot, int x, int y, int spread, int count) {
		int roll = spread << 1;
		for (int i = 0; i < count; i++) {
			// Offsets span -spread to spread - 1 on each axis.
			int randX = ByteUtils.nextRandom(roll) - spread;
			int randY = ByteUtils.nextRandom(roll) - spread;
			SpriteTable.encodeSprite(slot, x + randX, y + randY, 0, 0);
		}
	}
}
