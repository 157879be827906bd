/*
 * Checks SpatialGrid's pairing of overlapping objects: insert places the boxes, collidePairs tells
 * each touching pair once, and remove takes an object out of later passes.
 */
package net.brinevio.buka.game;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.GameRunner;

/** The collision grid: which level objects are told that they touch. */
@RunWith(GameRunner.class)
public class SpatialGridTest {
    /** A box of size pixels at (x, y) that records what it is told it touches. */
    static final class Body extends GameObject {
        /**
         * Every object passed to onMessage, in order, so a duplicate pair would show up as a
         * repeat.
         */
        final List<GameObject> met = new ArrayList<>();

        Body(int kind, int wants, int x, int y, int size, int slot) {
            setCollision(kind, wants);
            this.minX = x;
            this.minY = y;
            maxX = x + size;
            maxY = y + size;
            this.slot = slot;
        }

        @Override
        public void onMessage(int type, Object data) {
            met.add((GameObject) data);
        }
    }

    @Test
    public void overlappingBoxesPairOnceAndOnlyTheSideThatWantsTheOtherHearsOfIt() {
        final SpatialGrid grid = new SpatialGrid();
        // Kinds are bits and wants is a mask: ship wants 12 = 8 | 4, so it hears of rock and
        // bonus; bonus wants 8, so it hears of rock; rock and far want 0 and hear nothing.
        final Body ship = new Body(1, 12, 100, 100, 200, 2);
        final Body rock = new Body(8, 0, 150, 150, 20, 3);
        final Body bonus = new Body(4, 8, 160, 160, 10, 4);
        final Body far = new Body(8, 0, 600, 600, 20, 5);
        // removed has slot 0 and point has size 0; both lie inside ship, yet ship is told of
        // neither.
        final Body removed = new Body(8, 0, 120, 120, 20, 0);
        final Body point = new Body(8, 0, 130, 130, 0, 6);
        for (Body b : new Body[] {ship, rock, bonus, far, removed, point}) {
            grid.insert(b);
        }
        grid.collidePairs();
        assertEquals(2, ship.met.size());
        assertEquals(new HashSet<>(List.of(rock, bonus)), new HashSet<>(ship.met));
        assertEquals(List.of(rock), bonus.met);
        assertEquals(List.of(), rock.met);
        assertEquals(List.of(), far.met);

        grid.remove(rock);
        ship.met.clear();
        grid.collidePairs();
        assertEquals(List.of(bonus), ship.met);
    }
}
