/*
 * Checks that the native renderer, driven through NativeMapManagerHelper, composes a 2 x 2 tile
 * map turned by ANGLE and scaled by SCALE into a WIDTH x HEIGHT screen exactly as
 * GeoUtils.getPointOnMap predicts. The helper's getTilePixelsArray is overridden to feed synthetic
 * tiles in which every pixel encodes its tile index and position, so each screen pixel can be
 * traced back to one map pixel. loadDesiredTiles runs before renderBitmap, the screen is then
 * compared pixel by pixel with the Java transform, and freeResources comes last.
 */
package com.raldabex.base.screens.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.raldabex.base.helper.NativeMapManagerHelper;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.utils.GeoUtils;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The native_map_lib stand-in puts each tile's pixels where MapViewRendererData's transform
 * (GeoUtils.getPointOnMap around the map-CS centre) says the screen shows them.
 */
public class NativeMapRendererTest {

    static {
        // A JVM lets one class loader load a library file, and the Robolectric tests load
        // native_map_lib in theirs (MapViewActivity's static block), so this test loads a copy.
        try {
            Path copy = Files.createTempFile("native_map_lib", ".so");
            // deleteOnExit removes the copy when the JVM ends normally; the library stays loaded
            // from it until then.
            copy.toFile().deleteOnExit();
            // mapLibraryName gives the platform's file name for native_map_lib, which is joined to
            // java.library.path taken as one directory.
            Files.copy(Paths.get(System.getProperty("java.library.path"), System.mapLibraryName("native_map_lib")),
                    copy, StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.toString());
        } catch (IOException e) {
            // A failed copy fails class initialisation, so the test errors instead of running
            // without the library.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Screen size in pixels and the zoom level, passed unchanged to both the native call and
     * GeoUtils so the two sides compute the same transform.
     */
    private static final int WIDTH = 100, HEIGHT = 60, ZOOM = 18;
    /**
     * The same map origin, angle in degrees and scale feed loadDesiredTiles and getPointOnMap; the
     * comparison only holds while both use these values.
     */
    private static final double MAP_LAT = 53.905, MAP_LON = 27.556, ANGLE = 287.82, SCALE = 6;

    @Test
    public void composesTurnedTilesLikeTheJavaTransform() {
        // Records the order in which the native side asks for tiles, checked against 0..3 after
        // rendering.
        final List<Integer> pulled = new ArrayList<Integer>();
        // 2 x 2 tiles; pixel (px, py) of tile map_i_j (index i * 2 + j) holds the index in the
        // red byte and py * 256 + px in the green and blue ones.
        NativeMapManagerHelper helper = new NativeMapManagerHelper(null) {
            @Override
            public int[] getTilePixelsArray(int index) {
                pulled.add(index);
                int[] pixels = new int[BUFFER_CAPACITY];
                for (int k = 0; k < BUFFER_CAPACITY; k++) {
                    // With k = py * 256 + px below 65536, k fills the green and blue bytes and
                    // never reaches the red one; tile 3, pixel (10, 2) gives 0xff030000 | 522 =
                    // 0xff03020a.
                    pixels[k] = 0xff000000 | index << 16 | k;
                }
                return pixels;
            }
        };
        // The centre sits where the four tiles meet; at scale 6 the screen corners fall off the map.
        XYPoint centre = GeoUtils.XYToLL(256, 256, MAP_LON, MAP_LAT, ZOOM);
        helper.loadDesiredTiles(centre.x, centre.y, MAP_LAT, MAP_LON, ZOOM, ANGLE, SCALE, WIDTH, HEIGHT, 2, 2);
        int[] screen = new int[WIDTH * HEIGHT];
        // renderBitmap fills the array row by row, so pixel (x, y) is screen[y * WIDTH + x];
        // pixels off the map are expected to stay 0.
        helper.renderBitmap(screen);

        // Each of the four tiles is requested once, in index order.
        assertEquals(Arrays.asList(0, 1, 2, 3), pulled);
        // getHoleTilesIndexes must report the same indexes in the same order as they were pulled.
        assertEquals(pulled, helper.getHoleTilesIndexes());

        // Converting the centre back gives its map-pixel position, (256, 256) up to rounding, to
        // which the offsets from getPointOnMap are added.
        XYPoint centreInMap = GeoUtils.LLToXY(centre.y, centre.x, MAP_LON, MAP_LAT, ZOOM);
        int checked = 0, offMap = 0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                XYPoint p = GeoUtils.getPointOnMap(new Point(x, y), WIDTH, HEIGHT, ANGLE, SCALE);
                double mapX = p.x + centreInMap.x;
                double mapY = p.y + centreInMap.y;
                // A point on a pixel edge could go either way.
                if (Math.abs(mapX - Math.rint(mapX)) < 1e-6 || Math.abs(mapY - Math.rint(mapY)) < 1e-6) {
                    continue;
                }
                // floor rather than a cast keeps points left of or above the map off it: -0.5
                // floors to -1 and tile -1, where (int) would give 0 and tile 0.
                int mx = (int) Math.floor(mapX), my = (int) Math.floor(mapY);
                // floorDiv picks tile column i and row j; map x 300 gives i = 1 and a local x of
                // 300 - 256 = 44.
                int i = Math.floorDiv(mx, 256), j = Math.floorDiv(my, 256);
                boolean onMap = i >= 0 && i < 2 && j >= 0 && j < 2;
                // Rebuilds the tile encoding, index i * 2 + j in red and local row * 256 + local
                // column below it; map (300, 10) is tile 2, pixel (44, 10), so 0xff020000 | 2604.
                int expected = onMap ? 0xff000000 | (i * 2 + j) << 16 | (my - j * 256) * 256 + mx - i * 256 : 0;
                assertEquals("pixel " + x + "," + y, expected, screen[y * WIDTH + x]);
                checked++;
                offMap += onMap ? 0 : 1;
            }
        }
        // Both cases must occur, so the run covers pixels drawn from tiles as well as the blank
        // area around the map.
        assertTrue(offMap > 0 && offMap < checked);

        // Called only after every read of screen and the tile indexes.
        helper.freeResources();
    }
}
