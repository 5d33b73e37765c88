/*
 * Lazily creates one shared l, synchronized so that concurrent first calls share it.
 */
package peltevel;

public final class b {
    private static l controller;

    // 游戏使用的购买控制 (只有一个)
    public static synchronized l a() {
        if (controller == null) {
            controller = new l();
        }
        return controller;
    }
}
