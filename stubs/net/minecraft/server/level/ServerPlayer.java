// Stand-in for the game's player; its connection prints and keeps what it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ServerPlayer {
    public final Connection connection = new Connection();
    private final int seat;

    public ServerPlayer(int seat) { this.seat = seat; }

    public double getX() { return seat * 16; }
    public double getY() { return 64 + seat; }
    public double getZ() { return -seat * 8; }
    /**
     * A fresh Random per call; the game returns the entity's one persistent RandomSource.
     */
    public Random getRandom() { return new Random(); }

    public final class Connection {
        public final List<Object> sent = new ArrayList<>();

        public void send(Object packet) {
            sent.add(packet);
            System.out.println("Player" + seat + " <- " + packet);
        }
    }
}
