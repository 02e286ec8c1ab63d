/*
 * Stand-in for native_map_lib, the map renderer library that MapViewActivity and ShotViewActivity
 * load and that did not come with the code. It backs the native methods of
 * com.raldabex.base.helper.NativeMapManagerHelper: loadDesiredTiles pulls the 256 x 256 ARGB
 * tiles the visible screen needs through the Java callbacks getTilePixelsArray(int) and
 * setHoleTileIndex(int), renderBitmap composes the screen from them, freeResources frees them.
 *
 * The screen is mapped to the map the way MapViewRendererData and GeoUtils do it: screen point p
 * gives map pixel rotate((int)((p - screen centre) * scale), angle) + LLToXY(centre), in Google
 * zoom pixels from (mapLatitude, mapLongitude), the top-left corner of tile map_0_0. Tile map_i_j
 * covers x 256i..256i+255, y 256j..256j+255 and has index i * tilesInColumn + j.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define TILE_SIZE 256
#define TILE_PIXELS (TILE_SIZE * TILE_SIZE)

/* GeoUtils.GEO_RADIUS and GEO_OFFSET */
#define GEO_RADIUS 8.544565944705395E07
#define GEO_OFFSET 2.68435456E08

/* The state of the last load; one map is shown at a time. */
static jint **tiles;
static int tilesInRow, tilesInColumn;
static double mapLat, mapLon;
static int zoom;
static double centerX, centerY, rotation = NAN, sinA, cosA, scaleFactor;
static int width, height;

static double longitudeToX(double longitude) {
	return GEO_OFFSET + GEO_RADIUS * longitude * M_PI / 180.0;
}

static double latitudeToY(double latitude) {
	return GEO_OFFSET - GEO_RADIUS
			* log((1 + sin(latitude * M_PI / 180)) / (1 - sin(M_PI * latitude / 180))) / 2;
}

static void freeTiles(void) {
	int i;
	if (tiles != NULL) {
		for (i = 0; i < tilesInRow * tilesInColumn; i++) {
			free(tiles[i]);
		}
		free(tiles);
		tiles = NULL;
	}
}

/* Index of the tile under screen pixel (sx, sy), or -1 off the map; *offset is the pixel in it. */
static int tileAt(int sx, int sy, int *offset) {
	int vx = (int) ((sx - (width >> 1)) * scaleFactor);
	int vy = (int) ((sy - (height >> 1)) * scaleFactor);
	double mx = floor(vx * cosA - vy * sinA + centerX);
	double my = floor(vx * sinA + vy * cosA + centerY);
	int i = (int) floor(mx / TILE_SIZE);
	int j = (int) floor(my / TILE_SIZE);

	if (i < 0 || i >= tilesInRow || j < 0 || j >= tilesInColumn) {
		return -1;
	}
	*offset = ((int) my - j * TILE_SIZE) * TILE_SIZE + ((int) mx - i * TILE_SIZE);
	return i * tilesInColumn + j;
}

JNIEXPORT void JNICALL Java_com_raldabex_base_helper_NativeMapManagerHelper_loadDesiredTiles(
		JNIEnv *env, jobject self, jdouble centerLatitude, jdouble centerLongitude,
		jdouble mapLatitude, jdouble mapLongitude, jint googleZoom, jdouble angle, jdouble scale,
		jint screenWidth, jint screenHeight, jint maxTilesInRow, jint maxTilesInColumn) {
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID getTile = (*env)->GetMethodID(env, cls, "getTilePixelsArray", "(I)[I");
	jmethodID setHoleTile = (*env)->GetMethodID(env, cls, "setHoleTileIndex", "(I)V");
	double factor = pow(2, 21 - googleZoom);
	/* The Java side clears its hole tile list when the hole changes, which turns the view. */
	int newHole = !(angle == rotation);
	char *needed;
	int count, x, y, k, offset;

	if (getTile == NULL || setHoleTile == NULL) {
		return;
	}
	/* Another course: the cached tiles belong to another map. */
	if (tiles != NULL && (mapLatitude != mapLat || mapLongitude != mapLon || googleZoom != zoom
			|| maxTilesInRow != tilesInRow || maxTilesInColumn != tilesInColumn)) {
		freeTiles();
	}
	count = maxTilesInRow * maxTilesInColumn;
	if (tiles == NULL) {
		tiles = calloc(count > 0 ? count : 1, sizeof(jint *));
	}
	tilesInRow = maxTilesInRow;
	tilesInColumn = maxTilesInColumn;
	mapLat = mapLatitude;
	mapLon = mapLongitude;
	zoom = googleZoom;
	centerX = (longitudeToX(centerLongitude) - longitudeToX(mapLongitude)) / factor;
	centerY = (latitudeToY(centerLatitude) - latitudeToY(mapLatitude)) / factor;
	rotation = angle;
	sinA = sin(angle * M_PI / 180.0);
	cosA = cos(angle * M_PI / 180.0);
	scaleFactor = scale;
	width = screenWidth;
	height = screenHeight;

	needed = calloc(count > 0 ? count : 1, 1);
	for (y = 0; y < height; y++) {
		for (x = 0; x < width; x++) {
			k = tileAt(x, y, &offset);
			if (k >= 0) {
				needed[k] = 1;
			}
		}
	}

	for (k = 0; k < count; k++) {
		if (!needed[k]) {
			free(tiles[k]);
			tiles[k] = NULL;
			continue;
		}
		if (tiles[k] == NULL) {
			jintArray pixels = (*env)->CallObjectMethod(env, self, getTile, k);
			if ((*env)->ExceptionCheck(env)) {
				break;
			}
			if (pixels != NULL && (*env)->GetArrayLength(env, pixels) >= TILE_PIXELS) {
				tiles[k] = malloc(TILE_PIXELS * sizeof(jint));
				(*env)->GetIntArrayRegion(env, pixels, 0, TILE_PIXELS, tiles[k]);
			}
			(*env)->DeleteLocalRef(env, pixels);
		} else if (!newHole) {
			continue;
		}
		(*env)->CallVoidMethod(env, self, setHoleTile, k);
		if ((*env)->ExceptionCheck(env)) {
			break;
		}
	}
	free(needed);
}

JNIEXPORT void JNICALL Java_com_raldabex_base_helper_NativeMapManagerHelper_renderBitmap(
		JNIEnv *env, jobject self, jintArray outputBuffer) {
	jint length = (*env)->GetArrayLength(env, outputBuffer);
	jint *out;
	int x, y, k, offset;

	if (tiles == NULL) {
		return;
	}
	out = (*env)->GetIntArrayElements(env, outputBuffer, NULL);
	for (y = 0; y < height; y++) {
		for (x = 0; x < width && y * width + x < length; x++) {
			k = tileAt(x, y, &offset);
			out[y * width + x] = (k >= 0 && tiles[k] != NULL) ? tiles[k][offset] : 0;
		}
	}
	(*env)->ReleaseIntArrayElements(env, outputBuffer, out, 0);
}

JNIEXPORT void JNICALL Java_com_raldabex_base_helper_NativeMapManagerHelper_freeResources(
		JNIEnv *env, jobject self) {
	freeTiles();
	rotation = NAN;
}
