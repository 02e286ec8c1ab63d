/*
 * Renders an OpenGL ES fly-over across a grid of map tiles: each listed tile becomes a textured
 * unit square on the ground, and a camera looks from one precomputed track of points toward
 * another. The walker and the tile index list are used unconditionally in onSurfaceCreated, so
 * their setters must run before the surface is created. The tile bytes, hole and speed are also
 * read there. onSurfaceCreated uploads the textures and builds both tracks. Each drawn frame
 * advances both track indices by one and runs surfaceViewCommand while playback should continue.
 * The walker hears about surface setup, seek-bar progress and the end of playback, which pauses
 * and rewinds.
 */
package com.raldabex.base.screens.mapview.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import com.raldabex.base.log.Loger;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.mapview.MapDataVO;
import com.raldabex.base.service.Command;
import com.raldabex.base.utils.GeoUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FlyOverRenderer implements GLSurfaceView.Renderer {

	public static final int BUFFER_CAPACITY = 256 * 256;

	private static final String TAG = FlyOverRenderer.class.getName();

	/**
	 * Texture (s, t) corners listed in the same order as the four tile vertices built in
	 * onDrawFrame, so t = 0 lands on the tile's upper edge and one bitmap covers one square.
	 */
	private static final short squareTextureCoords[] = new short[] { 0, 0, 0,
			1, 1, 1, 1, 0 };
	/**
	 * Holds one tile's 4 vertices of 3 floats and is refilled for every tile drawn.
	 */
	private FloatBuffer vertexBuffer;
	private Hole hole;
	private ShortBuffer textureBuffer;
	/**
	 * GL texture names indexed by tile id (y + tilesInColumn * x), generated for every grid cell
	 * even when the cell has no image.
	 */
	private int[] textures;
	private Command surfaceViewCommand;
	private ArrayList<Integer> tilesIndexes;
	static final int VERTS = 4;
	private int tilesInRow;
	private int tilesInColumn;
	/**
	 * One entry per tile id, each expected to be encoded image bytes or null; read only through
	 * getTilePixelsArray.
	 */
	private Object[] tilesByteArray;
	BitmapFactory.Options opt = new BitmapFactory.Options();
	/**
	 * Marks the tile ids that appear in tilesIndexes and lie inside the grid; only those get an
	 * upload attempt and get drawn.
	 */
	private boolean[] textureLoaded;
	/**
	 * Step length in map pixels per track point; every leg length is divided by it, so it must be
	 * positive.
	 */
	private double speed;
	private boolean trackGenerated = false;
	private double mapLatitude;
	private double mapLongitude;
	private int googleZoom;

	/**
	 * Current point index into each track; advanced by needToInvalidate and set directly by
	 * onProgressChanged and setPause.
	 */
	private int iCameraPosInd;
	private int iTargetPosInd;
	private int iCameraTrackPointsCount;
	private int iTargetTrackPointsCount;
	/**
	 * Track coordinates, first in map pixels from GeoUtils.LLToXY, then divided into tile units;
	 * each array has 4096 slots, which the legs plus the 100-point arc must fit.
	 */
	private double[] ipCameraTrackX;
	private double[] ipCameraTrackY;
	private double[] ipTargetTrackX;
	private double[] ipTargetTrackY;
	private boolean isPaused;
	private boolean isSeekBarTouched;

	private FlyOverActivityWalker walker;

	/**
	 * Stays false until the first onDrawFrame after a surface is created, so the walker gets
	 * onFinishCreatingSurface once per surface.
	 */
	private boolean startedDrawing;

	/**
	 * Copies only the grid size and map position; all arrays are allocated later, in
	 * onSurfaceCreated.
	 */
	public FlyOverRenderer(MapDataVO userData) {
		super();
		this.tilesInColumn = userData.tilesInColumn;
		this.tilesInRow = userData.tilesInRow;
		this.mapLatitude = userData.mapLatitude;
		this.mapLongitude = userData.mapLongitude;
		this.googleZoom = userData.googleZoom;

	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setSurfaceViewCommand(Command surfaceViewCommand) {
		this.surfaceViewCommand = surfaceViewCommand;
	}

	public void setTilesByteArray(Object[] tilesByteArray) {
		this.tilesByteArray = tilesByteArray;
	}

	public void setWalker(FlyOverActivityWalker walker) {
		this.walker = walker;
	}

	public void setHole(Hole hole) {
		this.hole = hole;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// PixelFlinger is Android's software GL renderer; it gets the nicest perspective hint, and
		// hardware gets the fastest.
		boolean isSoftware = isSoftwareRenderer(gl);
		startedDrawing = false;
		walker.onStartCreatingSurface();
		gl.glClearColor(1, 0, 0, 1.0f);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, isSoftware ? GL10.GL_NICEST
				: GL10.GL_FASTEST);
		textureLoaded = new boolean[tilesInColumn * tilesInRow];
		textures = new int[tilesInColumn * tilesInRow];
		textureLoaded = new boolean[tilesInColumn * tilesInRow];
		int x, y;
		// Ids outside 0 to rows * columns - 1 are skipped, so a list that does not match the grid
		// cannot write past the array.
		for (int i = 0; i < tilesIndexes.size(); i++) {
			int tileInd = tilesIndexes.get(i);
			if (tileInd >= 0 && tileInd < textureLoaded.length) {
				textureLoaded[tileInd] = true;
			}
		}
		// 8 shorts at 2 bytes each; GL client arrays need direct, native-order buffers.
		ByteBuffer tbb = ByteBuffer.allocateDirect(squareTextureCoords.length
				* 2);
		tbb.order(ByteOrder.nativeOrder());
		textureBuffer = tbb.asShortBuffer();
		for (int i = 0; i < VERTS; i++) {
			for (int j = 0; j < 2; j++) {
				textureBuffer.put(squareTextureCoords[i * 2 + j]);
			}
		}
		textureBuffer.position(0);

		// 3 floats × 4 vertices × 4 bytes = 48 bytes, one tile quad.
		ByteBuffer vbb = ByteBuffer.allocateDirect(3 * VERTS * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		gl.glGenTextures(tilesInColumn * tilesInRow, textures, 0);
		int tc = 0;
		for (x = 0; x < tilesInRow; x++) {
			for (y = 0; y < tilesInColumn; y++) {
				// With 3 tiles per column, x = 1 and y = 2 give tile id 2 + 3 * 1 = 5; onDrawFrame
				// uses the same formula.
				int tileId = y + tilesInColumn * x;
				if (textureLoaded[tileId]) {

					Bitmap bitmap = getTilePixelsArray(tilesInColumn * x + y);

					if (bitmap != null) {

						tc++;

						// Binding first makes the upload and both nearest filters apply to this
						// tile's own texture name.
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[tileId]);

						// Create Nearest Filtered Texture
						GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,
								GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,
								GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

						gl.glEnable(GL10.GL_TEXTURE_2D);
						// texImage2D has already copied the pixels into GL, so the bitmap memory
						// can be freed at once.
						bitmap.recycle();

					}

				}
			}
		}
		// REPLACE makes texels ignore the current color, so tiles show their bitmap unchanged.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_REPLACE);
		// Built after the textures so that both tracks exist before the first frame; a null hole
		// leaves trackGenerated false, and frames then draw nothing.
		generateTrack();
		Loger.i("tilesInRow = " + tilesInRow + ", tilesInColumn = "
				+ tilesInColumn + ", tc = " + tc);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// 90 degree vertical field of view at the view's aspect ratio; geometry between 0.1 and
		// 100 units from the eye is kept.
		GLU.gluPerspective(gl, 90.0f, (float) width / (float) height, 0.1f,
				100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!startedDrawing){
			startedDrawing = true;
			walker.onFinishCreatingSurface();
		}
		if (trackGenerated) {
			gl.glClearColor(0, 0, 0, 1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			gl.glLoadIdentity();

			// The eye sits 0.45 tile units above its track point and looks at the target on the
			// ground (z = 0), with +z as up; Y is negated because tile rows are laid out along -y.
			GLU.gluLookAt(gl, (float)ipCameraTrackX[iCameraPosInd],
					(float)-ipCameraTrackY[iCameraPosInd], 0.45f,
					(float)ipTargetTrackX[iTargetPosInd],
					(float)-ipTargetTrackY[iTargetPosInd], 0.0f, 0.0f, 0.0f,
					1.0f);
			int x, y, i, j, ind;
			// Indices 2, 5, 8 and 11 hold the z values; they are never written and stay 0, which
			// keeps every tile on the ground plane.
			int squareVertices[] = new int[12];
			for (x = 0; x < tilesInRow; x++) {
				for (y = 0; y < tilesInColumn; y++) {
					ind = y + tilesInColumn * x;
					if (textureLoaded[ind]) {
						// Tile (x, y) covers the unit square from (x, -y) to (x+1, -y-1), one unit
						// per tile, which matches the track values after the division by 256.
						squareVertices[0] = x;
						squareVertices[1] = -y;
						squareVertices[3] = x;
						squareVertices[4] = -y - 1;
						squareVertices[6] = x + 1;
						squareVertices[7] = -y - 1;
						squareVertices[9] = x + 1;
						squareVertices[10] = -y;
						// clear() resets the position to 0 so the 12 new values overwrite the
						// previous tile's vertices.
						vertexBuffer.clear();
						for (i = 0; i < VERTS; i++) {
							for (j = 0; j < 3; j++) {
								vertexBuffer.put(squareVertices[i * 3 + j]);
							}
						}
						vertexBuffer.position(0);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[ind]);
						gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
						gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glFrontFace(GL10.GL_CW);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
						gl.glTexCoordPointer(2, GL10.GL_SHORT, 0, textureBuffer);
						// A fan of four vertices draws the square as two triangles.
						gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, VERTS);
						gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
					}
				}
			}

			// Moves both tracks one point; surfaceViewCommand runs only while playback should
			// continue.
			if (needToInvalidate()) {
				surfaceViewCommand.execute();
			}
		}

	}

	/**
	 * Returns null when the tile has no bytes, when decoding fails, or on any error such as a null
	 * array or an index outside it; the error is logged, not thrown.
	 */
	public Bitmap getTilePixelsArray(int tileId) {
		Bitmap bitmap = null;
		try {
			byte[] imgBytes = (byte[]) tilesByteArray[tileId];

			if (imgBytes != null) {
				bitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
						imgBytes.length, opt);

			}
		} catch (Throwable e) {
			Log.e(TAG, "exception in gettilePixelsArray", e);
		}
		return bitmap;
	}

	private void generateTrack() {
		if (hole == null) {
			trackGenerated = false;
			return;
		}
		iCameraPosInd = 0;
		iTargetPosInd = 0;
		ipCameraTrackX = new double[4096];
		ipCameraTrackY = new double[4096];

		ipTargetTrackX = new double[4096];
		ipTargetTrackY = new double[4096];

		XYPoint holeStartPositionGeoPoint = hole.getHoleStartPosition();
		XYPoint holeMiddleGreenGeoPoint = hole.getHoleMiddleGreenPosition();
		XYPoint firstDogleg = hole.findNearestDogleg(holeStartPositionGeoPoint);

		XYPoint holeStartPositionInMapCS = GeoUtils.LLToXY(
				holeStartPositionGeoPoint.y, holeStartPositionGeoPoint.x,
				mapLongitude, mapLatitude, googleZoom);

		double sX = holeStartPositionInMapCS.x; // st=start
		double sY = holeStartPositionInMapCS.y;

		XYPoint holeGreenPositionInMapCS = GeoUtils.LLToXY(
				holeMiddleGreenGeoPoint.y, holeMiddleGreenGeoPoint.x,
				mapLongitude, mapLatitude, googleZoom);
		double gX = holeGreenPositionInMapCS.x; // fn=fin
		double gY = holeGreenPositionInMapCS.y;

		double dX = 0; // h=hole (doglegstart)
		double dY = 0;

		if (firstDogleg != null){
			XYPoint holeDoglegPositionInMapCS = GeoUtils.LLToXY(firstDogleg.y,
					firstDogleg.x, mapLongitude, mapLatitude, googleZoom);
			dX = holeDoglegPositionInMapCS.x; // h=hole (doglegstart)
			dY = holeDoglegPositionInMapCS.y;
		}

		int iTarPos = 0;
		int iCamPos = 0;
		// With a dogleg, the target runs from start to dogleg to green, and the camera follows
		// offset by 60 pixels, passes beside the green, then arcs around it.
		if (firstDogleg != null) {
			double ds = Math.sqrt((dX - gX) * (dX - gX) + (dY - gY) * (dY - gY));

			// kf = ds / sqrt((ds+60)² + 60²) is below 1, so the target slows on the second leg;
			// for ds = 200, lr ≈ 266.8 and kf ≈ 0.75.
			double lr = Math.sqrt((ds + 60) * (ds + 60) + 60 * 60);

			double kf = ds / lr;
			double angl = 0;

			// The point count of this leg also fixes how many points camera leg 1 gets, so the
			// camera reaches the dogleg area together with the target.
			int iFirstTarCount = MakeLineWithSpeed(ipTargetTrackX, ipTargetTrackY, iTarPos, sX, sY,
					dX, dY, speed);

			angl = 180 - getAngle(sX, sY, dX, dY);

			// Recomputes the same floor(distance / speed) that MakeLineWithSpeed used, keeping
			// iTarPos right after the written points.
			iTarPos += (int) (Math.sqrt((sX - dX) * (sX - dX) + (sY - dY)
					* (sY - dY)) / speed);
			double anglSecond = 180 - getAngle(dX, dY, gX, gY);
			MakeLineWithSpeed(ipTargetTrackX, ipTargetTrackY, iTarPos, dX, dY,
					gX, gY, kf * speed);

			iTarPos += (int) (Math.sqrt((dX - gX) * (dX - gX) + (dY - gY)
					* (dY - gY)) / (kf * speed));

			// The camera starts at offset (0, 60) rotated by 180 minus the start-to-dogleg angle,
			// and leg 1 ends at the same offset rotated for the second leg's direction.
			double camDifX = 0;
			double camDifY = 60;
			XYPoint newCamDiff = GeoUtils.rotate(camDifX, camDifY, angl);

			camDifX = newCamDiff.x;
			camDifY = newCamDiff.y;

			double camDifXFin = 0;
			double camDifYFin = 60;
			newCamDiff = GeoUtils.rotate(camDifXFin, camDifYFin, anglSecond);

			camDifXFin = newCamDiff.x;
			camDifYFin = newCamDiff.y;

			// The sign of the dogleg's distance from the start-to-green line picks the green side
			// the camera passes: ±60 across the second leg. plusPi2 then mirrors the closing arc
			// so it starts on that same side.
			double valF = -GeoUtils.distanceFromLine(dX, dY, sX, sY, gX, gY);

			double camDifXSeg3 = 60;
			if (valF > 0) {
				camDifXSeg3 = -camDifXSeg3;
			}
			double camDifYSeg3 = 0;
			newCamDiff = GeoUtils.rotate(camDifXSeg3, camDifYSeg3, anglSecond);
			camDifXSeg3 = newCamDiff.x;
			camDifYSeg3 = newCamDiff.y;
			double angl2 = getAngle(sX + camDifX, sY + camDifY, dX + camDifXFin,
					dY + camDifYFin);

			// camera moves to the dogleg in the same number of frames as the target
			MakeLineWithStepCount(ipCameraTrackX, ipCameraTrackY, iCamPos, sX
					+ camDifX, sY + camDifY, dX + camDifXFin, dY + camDifYFin,
					iFirstTarCount);

			iCamPos += iFirstTarCount;

			double angl3 = getAngle(dX + camDifXFin, dY + camDifYFin, gX
					+ camDifXSeg3, gY + camDifYSeg3);
			int shtotal = 0;
			// Camera leg 2 runs at full speed from the dogleg offset to the chosen side of the
			// green.
			shtotal = MakeLineWithSpeed(ipCameraTrackX, ipCameraTrackY, iCamPos, dX
					+ camDifXFin, dY + camDifYFin, gX + camDifXSeg3, gY
					+ camDifYSeg3, speed);

			iCamPos += shtotal;

			boolean plusPi2 = false;
			if (valF < 0) {
				plusPi2 = true;
			}
			shtotal = 100;
			MakeRoundWithEnteringSpeed(ipCameraTrackX, ipCameraTrackY, iCamPos, gX,
					gY, 60, speed, anglSecond, shtotal, plusPi2);

			iCamPos += shtotal;
		} else {
			// Without a dogleg, the target moves at 0.95 of speed. The camera flies past the green
			// to twice its start offset, then curves to the green's side and arcs around it.
			double angl = 0;
			angl = 180 - getAngle(sX, sY, gX, gY);
			MakeLineWithSpeed(ipTargetTrackX, ipTargetTrackY, iTarPos, sX, sY, gX,
					gY, speed * 0.95);
			iTarPos += (int) (Math.sqrt((sX - gX) * (sX - gX) + (sY - gY)
					* (sY - gY)) / (speed * 0.95));

			double camDifX = 0;
			double camDifY = 60;
			XYPoint newCamDiff = GeoUtils.rotate(camDifX, camDifY, angl);

			camDifX = newCamDiff.x;
			camDifY = newCamDiff.y;

			double camDifXFin = -60;
			double camDifYFin = 0;
			newCamDiff = GeoUtils.rotate(camDifXFin, camDifYFin, angl);

			camDifXFin = newCamDiff.x;
			camDifYFin = newCamDiff.y;

			int str = MakeLineWithSpeed(ipCameraTrackX, ipCameraTrackY, iCamPos, sX + camDifX,
					sY + camDifY, gX + 2 * camDifX, gY + 2 * camDifY, speed);

			iCamPos += str;

			// The curve ends near the green plus the rotated (-60, 0) offset, which is where the
			// closing arc begins.
			str = MakeTanWithSpeed(ipCameraTrackX, ipCameraTrackY, iCamPos, gX
					+ 2 * camDifX, gY + 2 * camDifY, gX + camDifXFin, gY + camDifYFin,
					angl, 60, speed, true);
			iCamPos += str;

			MakeRoundWithEnteringSpeed(ipCameraTrackX, ipCameraTrackY, iCamPos, gX,
					gY, 60, speed, angl, 100, false);

			iCamPos += 100;
		}

		// Counts are the numbers of points written; playback and seeking never set an index beyond
		// count - 1.
		iCameraTrackPointsCount = iCamPos;
		iTargetTrackPointsCount = iTarPos;

		// convert map pixels to tile units
		divideAll(ipCameraTrackX, iCameraTrackPointsCount, 256d);
		divideAll(ipCameraTrackY, iCameraTrackPointsCount, 256d);
		divideAll(ipTargetTrackX, iTargetTrackPointsCount, 256d);
		divideAll(ipTargetTrackY, iTargetTrackPointsCount, 256d);
		trackGenerated = true;
	}

	/**
	 * Divides only the first size entries in place; slots past the count are never read.
	 */
	private final void divideAll(double[] dividend, int size, double k) {
		for (int i = 0; i < size; i++) {
			dividend[i] = dividend[i] / k;
		}
	}

	private final double distance(double aStX, double aStY, double aFnX,
			double aFnY) {
		return Math.sqrt((aStX - aFnX) * (aStX - aFnX) + (aStY - aFnY)
				* (aStY - aFnY));
	}

	/**
	 * Writes aItPerient evenly spaced points from start toward end, leaving out the end itself:
	 * start 0, end 10 and 5 steps give 0, 2, 4, 6, 8. A count of 0 writes nothing.
	 */
	private final void fillMakeLine(double[] ipTX, double[] ipTY, int atPos,
			double aStX, double aStY, double aFnX, double aFnY, int aItPerient) {
		double tx = aFnX - aStX;
		double ty = aFnY - aStY;
		tx = tx / aItPerient;
		ty = ty / aItPerient;
		for (int i = atPos; i < atPos + aItPerient; i++) {
			ipTX[i] = aStX;
			ipTY[i] = aStY;

			aStX += tx;
			aStY += ty;
		}
	}

	/**
	 * The count is floor(distance / speed): 100 pixels at speed 3 give 33 points. It is returned
	 * so callers can advance their write position.
	 */
	private final int MakeLineWithSpeed(double[] ipTX, double[] ipTY,
			int atPos, double aStX, double aStY, double aFnX, double aFnY,
			double speed) {
		double dst = distance(aStX, aStY, aFnX, aFnY); // Sqrt((h.x - fn.x) * (h.x - fn.x) + (h.y - fn.y) * (h.y - fn.y))
		int aItPerient = (int) (dst / speed); // sht=shag=itPerient

		fillMakeLine(ipTX, ipTY, atPos, aStX, aStY, aFnX, aFnY, aItPerient);

		return aItPerient;
	}

	/**
	 * Uses a fixed point count instead of a speed and returns the resulting step length, which the
	 * caller here ignores.
	 */
	private final double MakeLineWithStepCount(double[] ipTX,
			double[] ipTY, int atPos, double aStX, double aStY, double aFnX,
			double aFnY, int aItPerient) {
		double dst = distance(aStX, aStY, aFnX, aFnY); // Sqrt((h.x - fn.x) * (h.x - fn.x) + (h.y - fn.y) * (h.y - fn.y))
		double aSpeed = (dst / aItPerient); // sht=shag=itPerient

		fillMakeLine(ipTX, ipTY, atPos, aStX, aStY, aFnX, aFnY, aItPerient);

		return aSpeed;
	}

	private final double getAngle(double aStX, double aStY, double aFnX,
			double aFnY) {
		double tx = aFnX - aStX;
		double ty = aFnY - aStY;
		double aReturnAngle = GeoUtils.getAngleBetweenPoints(tx, ty);
		return aReturnAngle;
	}

	/**
	 * Before rotation, point k is (-aR cos a, -aR sin a). It runs from (-aR, 0), or (aR, 0) when
	 * plusPi2 mirrors x, toward (0, -aR), matching the side offset the previous camera leg aims
	 * at. aSpeed is unused; the length is aItPerient.
	 */
	private final void MakeRoundWithEnteringSpeed(double[] ipTX, double[] ipTY,
			int atPos, double aHoleX, double aHoleY, double aR, double aSpeed,
			double aEnterAngle, int aItPerient, boolean plusPi2) {
		// quarter circle around the hole, from 0 to Pi/2
		double pp = 0;
		double pr = 1.57075;

		for (int t = atPos; t < atPos + aItPerient; t++) {
			// a = 1.57075 * k / count, so the last point stops one step short: with 100 points it
			// ends at about 1.5550.
			double arcx = pp + (pr - pp) * ((double) (t - atPos) / aItPerient);

			double px = -aR * Math.cos(arcx);
			if (plusPi2) {
				px = -px;
			}
			double py = -aR * Math.sin(arcx);
			XYPoint newCamDiff = GeoUtils.rotate(px, py, aEnterAngle);
			ipTX[t] = newCamDiff.x + aHoleX;
			ipTY[t] = newCamDiff.y + aHoleY;

		}

	}

	/**
	 * Before rotation, x follows (atan(3.2(u - 0.5)) + 1) * aR / 2, about -0.37 to 60.4 for aR =
	 * 60, and is mirrored when plusPi2. Meanwhile y goes straight from 0 toward -2aR. The end
	 * point only sets the length.
	 */
	private final int MakeTanWithSpeed(double[] ipTX, double[] ipTY,
			int atPos, double aHoleX, double aHoleY, double aFnX, double aFnY,
			double angl, double aR, double speed2, boolean plusPi2) {
		double dst = 1.2 * distance(aHoleX, aHoleY, aFnX, aFnY); // Sqrt((h.x -
																	// fn.x) *
																	// (h.x -
																	// fn.x) +
																	// (h.y -
																	// fn.y) *
																	// (h.y -
																	// fn.y))
		double aItPerient = (int) (dst / speed2); // sht=shag=itPerient

		// The count is 1.2 times the straight distance divided by speed2, truncated, so the curve
		// gets more points than a straight line would.
		for (int t = atPos; t < atPos + aItPerient; t++) {
			double arcx = (t - atPos) / (double) aItPerient;
			double arcxNew = (arcx - 0.5) * 3.2;
			double px = (Math.atan(arcxNew) + 1) * aR / 2;
			if (plusPi2) {
				px = -px;
			}
			double py = -arcx * 2.0 * aR;
			XYPoint newCamDiff = GeoUtils.rotate(px, py, angl);
			ipTX[t] = newCamDiff.x + aHoleX;
			ipTY[t] = newCamDiff.y + aHoleY;

		}
		return (int) aItPerient;
	}

	/**
	 * Each index moves up by one until it reaches its last point. Pause and seek-bar touch only
	 * suppress the request for another frame, not this advance.
	 */
	private boolean needToInvalidate() {
		boolean reqestRedraw = false;
		if (iCameraPosInd < iCameraTrackPointsCount - 1) {
			iCameraPosInd++;
			reqestRedraw = true;
		}
		if (iTargetPosInd < iTargetTrackPointsCount - 1) {
			iTargetPosInd++;
			reqestRedraw = true;
		}
		if (isPaused || isSeekBarTouched){
			reqestRedraw = false;
		}
		// Percent of the camera track: index 50 of 201 points gives 50 * 100 / 200 = 25.
		int seekBarProgress = iCameraPosInd * 100 / (iCameraTrackPointsCount - 1);
		walker.setSeekBarProgress(seekBarProgress);
		// When both tracks are at their ends, the indices rewind to 0, the walker shows the play
		// state and playback pauses, so no further frame is requested.
		if (iCameraPosInd == (iCameraTrackPointsCount - 1) && iTargetPosInd == (iTargetTrackPointsCount - 1)){
			iCameraPosInd = 0;
			iTargetPosInd = 0;
			walker.setPlayButtonState(true);
			isPaused = true;
			return false;
		}
		return reqestRedraw;
	}

	public void setHoleTilesIndexes(ArrayList<Integer> tilesIndexes) {
		this.tilesIndexes = tilesIndexes;
	}

	/**
	 * Resuming from the end rewinds first, so play restarts from the beginning; every resume runs
	 * surfaceViewCommand once.
	 */
	public void setPause(boolean pause) {
		this.isPaused = pause;
		if (!isPaused){
			if (iCameraPosInd == (iCameraTrackPointsCount - 1) && iTargetPosInd == (iTargetTrackPointsCount - 1)){
				iCameraPosInd = 0;
				iTargetPosInd = 0;
			}
			surfaceViewCommand.execute();
		}
	}
	
	public boolean isPaused(){
		return isPaused;
	}

	public boolean isSeekBarTouched() {
		return isSeekBarTouched;
	}

	public void setSeekBarTouched(boolean isSeekBarTouched) {
		this.isSeekBarTouched = isSeekBarTouched;
	}
	
	public void onProgressChanged(int progress) {
		// the target follows the camera's frame index, as during playback
		iCameraPosInd = Math.min(iCameraTrackPointsCount - 1, (iCameraTrackPointsCount - 1) * progress / 100);
		iTargetPosInd = Math.min(iTargetTrackPointsCount - 1, (iCameraTrackPointsCount - 1) * progress / 100);
		surfaceViewCommand.execute();
	}
	
	/**
	 * Reads GL_RENDERER, so it needs the current GL context, as onSurfaceCreated has.
	 */
	private boolean isSoftwareRenderer(GL10 gl) {
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		return renderer.contains("PixelFlinger");
	}

}
