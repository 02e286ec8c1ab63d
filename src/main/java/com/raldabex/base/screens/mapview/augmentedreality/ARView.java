package com.raldabex.base.screens.mapview.augmentedreality;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.raldabex.base.R;
import com.raldabex.base.model.hole.AbsHoleOption;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.BaseActivity;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.DistanceUtils;

public class ARView extends View {

	private static final String TAG = ARView.class.getSimpleName();

	public static final double PI_DIV_180 = 0.017453292519943278;
	public static final double PI = 3.14159265358979;
	public static final double EARTH_RADIUS = 6372795;// радиус земли в метрах
	public static final double MEASURE_COEFF = 1.0936133;
	private static float rasst; // расстояние между точками

	public static Boolean isMeasureYard = false;

	// наши координаты
	XYPoint location = new XYPoint(53.90529889690847, 27.56093144416809);

	// общая коррекция ориентации телефона
	public int corr_land = 0;// это на сколько повернуть в левую сторону)
	public int corr_port = 0;// поправка при портретном режиме

	public int corrxxx = 26; // растояние на экране: 26*ugol всегда равно
								// ширине экрана (смещение по осе кнопки)
	public int ugol_otklon = 3;// минимальное изменение угла компаса, при
								// котором картинка поворачивается
	public int rezpix_top = DisplayUtils.convertDipsToPixels(30.0f,getContext()); // на сколько
															// оставлять
															// отступ
															// сверху
	public int rezpix_bottom = DisplayUtils.convertDipsToPixels(120,getContext());// на
																		// сколько
																		// оставлять
																		// от
																		// низа
																		// экрана
																		// место

	public int maxrast_visible = 1000; // значение макс. расстояния до точек,
										// которые совершенно не надо отображать

	public int delay1 = 2;// задержка по времени для усреднения (сглаживания)
							// значений компаса
	public int sensor_delay1 = 3;// время на сколько часто опрашивать значение
									// компаса

	public String holeNumber = "..";

	public int clubAdvice = 6; // выбраный клуб

	private int x1; // touch x
	private int y1; // touch y

	private float[] buf0 = new float[delay1];
	private int bufi = 0;

	private int sizebuf = 111; // макс. кол-во отображаемых объектов
	private int sizebuf_button = 16; // макс. кол-во кнопок отображаемых объектов
	private int num_read = 0; // номер последнего считанного обекта
	private int num_visible = 0; // номер последнего обекта в зоне видимости
	private int num_lunka = 1; // значение номер дырки, на которой находимся
	private boolean button_needb = false;
	private int[] buf_visible_load = new int[sizebuf_button]; // массив для
																// хранения
																// считанных
																// значений
																// кнопок и
																// точек
	private int[] buf_visible_sort = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14, 15 }; // начальное значение при старте
	private int[] buf_type = new int[sizebuf]; // тип объектов: 0-bunker,1-water, 2 - dogleg,
							// 3-front green, 4-behind green, 5-center green
	private double[] buflat = new double[sizebuf];
	private double[] buflng = new double[sizebuf];
	private float[] rasst1 = new float[sizebuf];// расстояния от объекта до данной точки (телефона)
	private float[] ugol = new float[sizebuf];// углы до данных точек
	private float[] f1_ugol = new float[sizebuf];// углы между точками
	private double[] buflat_green = new double[4];// заготовка для промежуточного
													// хранения точек грина
	private double[] buflng_green = new double[4];// заготовка для промежуточного
													// хранения точек грина
	private float f1prev = 0;// при первом и последующем запусках
	private float f2 = 0;// хранится значение компаса

	private Button[] buttons = new Button[sizebuf_button];// массив для хранения созданных кнопок
	private FrameLayout layout; // расположение кнопок
	private boolean ready = true; // разрешает отрисовку точек
	private int h1; // высота экрана

	private int w1;// ширина экрана

	// sensor
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private boolean badCompass = false;
	private boolean  isAllowCheckCompass = false;
	private BaseActivity parent = null;

	private final SensorEventListener mListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent sensorEvent) {
			if(isAllowCheckCompass) {
				boolean badCompassNow = sensorEvent.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE;
				// The dialog appears only when accuracy changes from reliable to unreliable, not
				// on every unreliable reading. When checking is on, parent must already be set.
				if(badCompassNow && !badCompass) {
					// Sensor callbacks may arrive off the UI thread, so the dialog is posted to
					// it.
					parent.runOnUiThread(new Runnable() {
						public void run() {
							parent.createCenteredDialogMessage(
										getContext().getString(R.string.ar_bad_compass))
									.show();
						}
					});
				}
				badCompass = badCompassNow;
			}

			// Readings are averaged in groups of delay1. The view redraws only once per full
			// group, and then the index restarts at 0.
			buf0[bufi++] = sensorEvent.values[0];
			if (bufi == delay1) {// если принимаем нужное кол-во значений
									// компаса

				float summa = 0;
				for (int j = 0; j < delay1; j++) {
					float d = buf0[j] - buf0[0];
					if (d > 180)
						d -= 360;
					if (d < -180)
						d += 360;
					summa += d;
				}
				f2 = buf0[0] + summa / delay1;
				// The average is moved into the -180..180 range. For example, readings 350 and 352
				// give 351, which becomes -9.
				if (f2 > 180)
					f2 -= 360;
				bufi = 0;
				invalidate();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		
	};

	public ARView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity: the screen size is read from its window manager, and a
		// cast failure ends construction.
		h1 = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		w1 = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mSensorManager.registerListener(mListener, mSensor, sensor_delay1);

		// настраиваем кнопки
		layout = new FrameLayout(context);
		// The frame is not attached to any window, so it is measured and laid out by hand here and
		// painted through layout.draw in drawAll.
		layout.measure(w1, h1);
		layout.layout(0, 0, w1, h1);
		layout.setVisibility(View.VISIBLE);

		// Button slot 0 is never created. Slot 1 always belongs to the green, and slots 2 and up
		// match the object indexes filled by setHole.
		for (int i = 1; i < sizebuf_button; i++) {
			buttons[i] = new Button(context);
			buttons[i].setTextSize(14);
			buttons[i].setTypeface(Typeface.DEFAULT_BOLD);
			buttons[i].measure(w1, h1);
			buttons[i].setVisibility(View.GONE);
			buttons[i].setGravity(Gravity.CENTER);
			layout.addView(buttons[i]);
		}

		buttons[1].bringToFront();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL);

		drawScale(canvas, paint);
		if (ready) {
			drawAll(canvas, paint, f2);// рисуем все точки
		}

		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x1 = (int) event.getX();
		y1 = (int) event.getY();
		button_needb = true;
		invalidate();
		
		return true;
	}
	
	@SuppressWarnings("deprecation")
	private void drawAll(Canvas canvas, Paint paint, Float f1) {

		float rasst_max = 0;// находим на каком расстоянии самая дальняя точка.
							// По этому расстоянию нужно будет размещать все

		int corr_xx1 = 0; // position of dot(lunka)
		// Correction
		if (corr_land != 0 || corr_port != 0)
			f1 += (h1 < w1 ? corr_land + 90 : corr_port);

		// Changes smaller than ugol_otklon are ignored. With a limit of 3, a move from 10 to 12
		// degrees keeps 10, while a move to 14 is accepted and stored.
		if (Math.abs(f1 - f1prev) < ugol_otklon)
			f1 = f1prev;// анти дрожь
		else
			f1prev = f1;

		// считаем расстояния и углы
		for (int i = 1; i <= num_read; i++) {
			// угол между точками
			ugol[i] = (int) angle(location.x, location.y, (float) buflat[i],
					(float) buflng[i]);

			// This is the object's offset from the view direction, wrapped into -180..180. The
			// sign decides which side of the screen center it lands on.
			f1_ugol[i] = f1 - ugol[i];// угол между конечными результатами

			// если не вошли в пределы достигли краево
			if (f1_ugol[i] > 180)
				f1_ugol[i] -= 360;
			if (f1_ugol[i] < -180)
				f1_ugol[i] += 360;
			rasst1[i] = rasst;

			// обработка массива видимости, загрузка и сортировка
			if (i == 1) { // если 1 - дырка
				num_visible = 1;
				buf_visible_load[num_visible] = i;
				buf_visible_sort[num_visible] = i;
				num_visible++;
				num_lunka = 1;
			} else { // остальные занимают номера выше
				if (Math.abs(f1_ugol[i]) < 90 && rasst < maxrast_visible
						&& i < sizebuf_button) {
					if (rasst > rasst_max)
						rasst_max = rasst; // находим расстояние дальней
											// видимой точки
					buf_visible_load[num_visible] = i;
					buf_visible_sort[num_visible] = i; // чтобы тычек не
														// переключал массивы(
														// рис. точек может быть
														// важнее нажимания
														// кнопочек
					num_visible++;
					// Slot 11 is reused by every later visible object, and the decrement at the
					// end drops it. So the list shows the green plus at most the first 9 visible
					// objects, in read order.
					if (num_visible > 11)
						num_visible--;// ограничиваем количество видимых точек
				}
			}
		}

		num_visible--;// уменьшаем на единицы для того, чтобы не было последней
						// пустой точки;

		if (button_needb) {
			button_needb = false;
			// The tap is tested against the positions from the previous frame. Every button under
			// the tap point is raised to the front.
			for (int i = num_visible; i >= 1; i--) { // переключаем массив
														// видимых кнопкок(если
														// надо)
				int t = buttons[buf_visible_sort[i]].getTop();
				int b = buttons[buf_visible_sort[i]].getBottom();
				int l = buttons[buf_visible_sort[i]].getLeft();
				int r = buttons[buf_visible_sort[i]].getRight();
				if (x1 >= l && x1 <= r && y1 >= t && y1 <= b) {
					buttons[buf_visible_sort[i]].bringToFront();
				}
			}
		}

		// всё прячем и рисуем заново на своих местах видимые кнопки
		for (int i = 1; i < sizebuf_button; i++) {
			buttons[i].setVisibility(View.GONE);
		}

		for (int i = 1; i <= num_visible; i++) {
			// Расположение по X на экране и настройка кнопок
			int corr2 = w1 / corrxxx;
			int corr_xx;
			int numbuf0 = buf_visible_sort[i];
			Button Button_tmp = buttons[numbuf0];
			corr_xx = (int) (w1 / 2 - f1_ugol[numbuf0] * corr2);

			if (corr_xx > w1)
				Button_tmp.setVisibility(View.GONE);
			else if (num_lunka != numbuf0)
				Button_tmp.setVisibility(View.VISIBLE);

			// если попалась лунка - кнопку здесь не располагаем, она
			// размещается отдельно рядом с флагом.
			if (num_lunka == numbuf0) {
				corr_xx1 = corr_xx;// запоминаем координаты для того, чтобы
									// потом рисовать тут флаг.
			} else {
				int y = 0;
				// коррекция по Y: значения вычисляются из расстояния до точки по
				// анлодогии с
				// вычисления масштаба: 1 пикс = коэф. метров.
				// вычисляем коэф., потом ищем значения
				// отступы сверху и снизу вынесены в настройки.

				float k = (float) (h1 / 2 - rezpix_top) / rasst_max;
				if (rasst1[numbuf0] > rasst1[1])
					y = h1 / 2 - (int) (rasst1[numbuf0] * k); // есл
																// точка
																// выше
																// лунки
				else
					y = h1 / 2 + (int) ((rasst1[1] - rasst1[numbuf0]) * k); // если
																			// ниже
																			// лунки

				// если внезапно кнопка начинает заходить за нижнуюю границу -
				// доушкиваем
				if (h1 - y < rezpix_bottom)
					y = h1 - rezpix_bottom;
				// распологаем кнопочку
				int width = DisplayUtils.convertDipsToPixels(115,getContext());
				int height = DisplayUtils.convertDipsToPixels(55,getContext());
				Button_tmp.layout(corr_xx - width / 2, y, corr_xx + width / 2,y + height);
			}

			// Section for setting text and back of button
			String meas;
			
			// A green at or beyond maxrast_visible shows one decimal in km or miles, for example
			// 1530 m as "1.5". Everything else shows whole meters or yards.
			if ((num_lunka == numbuf0)&&(rasst1[numbuf0] >= maxrast_visible)){
				float r = isMeasureYard? (float)DistanceUtils.metersToMiles(rasst1[numbuf0]):(rasst1[numbuf0])/1000.0f;
				meas = String.format("%1.1f", r) + getResources().getString(isMeasureYard? R.string.mi:R.string.km);
			}else{
				float r = isMeasureYard? (float)DistanceUtils.metersToYards(rasst1[numbuf0]):rasst1[numbuf0];
				meas = ((int) r) + getResources().getString(isMeasureYard? R.string.yard:R.string.met);
			}
			
			// Types outside 0..5 leave the button's background and text as they were.
			switch (buf_type[numbuf0]) {
			case AbsHoleOption.OPTION_BUNKER:
				Button_tmp.setBackgroundResource(R.drawable.ar_bunker);
				Button_tmp.setTextColor(Color.BLACK);
				Button_tmp.setText(meas + getResources().getString(R.string.bunker));
				break;
			case AbsHoleOption.OPTION_WATER:
				Button_tmp.setBackgroundResource(R.drawable.ar_water);
				Button_tmp.setTextColor(Color.BLACK);
				Button_tmp.setText(meas + getResources().getString(R.string.water));
				break;
			case AbsHoleOption.OPTION_DOGLEG:
				Button_tmp.setBackgroundResource(R.drawable.ar_dogleg);
				Button_tmp.setTextColor(Color.BLACK);
				Button_tmp.setText(meas + getResources().getString(R.string.dogleg));
				break;
			case AbsHoleOption.OPTION_EG:
				Button_tmp.setBackgroundResource(R.drawable.ar_green);
				Button_tmp.setTextColor(Color.WHITE);
				Button_tmp.setText(meas + getResources().getString(R.string.front_green));
				break;
			case AbsHoleOption.OPTION_FG:
				Button_tmp.setBackgroundResource(R.drawable.ar_green);
				Button_tmp.setTextColor(Color.WHITE);
				Button_tmp.setText(meas + getResources().getString(R.string.behind_green));
				break;
			case AbsHoleOption.OPTION_MG:
				Button_tmp.setBackgroundResource(R.drawable.ar_green);
				Button_tmp.setTextColor(Color.WHITE);
				Button_tmp.setText(meas + getResources().getString(R.string.center_green));
				break;
			}
		}
		
		// The green counts as on screen only when its x is strictly above 0 and at least 80 px
		// short of the right edge. Exactly 0, or exactly 80 px short, draws no flag at all.
		int pixel_right = 80;// отступ от правого края экрана для флага

		// готовимся наверяка к флагу.
		Bitmap Bitmap_flag = BitmapFactory.decodeResource(getResources(),
				R.drawable.flag);
		Paint paint1 = new Paint();
		paint1.setStyle(Style.FILL);

		// если не уплыла влево и не достигла правого края
		if (((corr_xx1 + pixel_right) < w1) && ((corr_xx1) > 0)) {

			buttons[num_lunka].setVisibility(View.VISIBLE);

			drawCursor(canvas, corr_xx1);

			int width = DisplayUtils.convertDipsToPixels(140, getContext());
			int height = DisplayUtils.convertDipsToPixels(55,getContext());
			int seredina_h = (h1 / 2 - Bitmap_flag.getHeight() - height)+DisplayUtils.convertDipsToPixels(4,getContext());
			buttons[num_lunka].setPadding(DisplayUtils.convertDipsToPixels(10, getContext()), 0, 0, 0);
			buttons[num_lunka].layout(corr_xx1 - width / 2 + 15,
					seredina_h, corr_xx1 + width / 2 + 15, seredina_h+height);
		}

		// если уплыла вправо
		if ((corr_xx1 + pixel_right) > w1) {
			// рисуем большой значок
			drawBigFlag(false, canvas, paint1);
		}
		// если уплыла влево
		if (corr_xx1 < 0) {
			// рисуем большой значок
			drawBigFlag(true, canvas, paint1);
		}

		// Buttons are painted after the big flag and the cursor but before the small flag, so the
		// small flag stays on top of the buttons.
		layout.draw(canvas);// кнопки рисуем
		// если не уплыла влево и не достигла правого края
		if (((corr_xx1 + pixel_right) < w1) && (corr_xx1) > 0)
			// рисуем маленький значок
			drawSmallFlag(corr_xx1, Bitmap_flag, canvas, paint1);
	}

	private void drawBigFlag(boolean isLeft, Canvas canvas, Paint paint) {
		Paint paint1;
		
		Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),
				isLeft?R.drawable.ar_white_arrow_left:R.drawable.ar_white_arrow_right);
		// рисуем белую стрелку
		int centerX = w1/2;
		canvas.drawBitmap(myBitmap, centerX + (isLeft ? -2:1)*myBitmap.getWidth(), h1/2+10, null);

		myBitmap = BitmapFactory.decodeResource(getResources(),
				isLeft?R.drawable.ar_big_flag_left:R.drawable.ar_big_flag_right);
		// рисуем флаг для лунки
		int xCoord = isLeft ? 0:(w1 - myBitmap.getWidth());
		int yCoord = h1/4;
		canvas.drawBitmap(myBitmap, xCoord, yCoord, null);

		// пишем значение лунки
		paint1 = paint;
		paint1.setColor(Color.BLACK);
		paint1.setTextSize(DisplayUtils.convertSPsToPixels(24,getContext()));

		Path path = new Path();
		path.moveTo(xCoord, yCoord);
		path.lineTo(isLeft?(xCoord+150):(xCoord+50),
				isLeft?(yCoord+115):(yCoord-30));
		paint1.setStrokeWidth(2);
		paint1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		paint1.setTextAlign(Align.LEFT);
		paint1.setAlpha(200);
		canvas.drawTextOnPath(holeNumber, path,
				isLeft?DisplayUtils.convertDipsToPixels(90,getContext()):0,
				isLeft?-15:DisplayUtils.convertDipsToPixels(70,getContext()), paint1);

		// When the green is off screen, its button is hidden and the big edge flag is shown
		// instead.
		buttons[num_lunka].setVisibility(View.GONE);
	}

	private void drawSmallFlag(int x, Bitmap flag, Canvas canvas, Paint paint) {
		Paint paint1;
		
		paint1 = paint;
		paint1.setColor(Color.BLACK);
		paint1.setAlpha(200);
		paint1.setTextSize(DisplayUtils.convertSPsToPixels(9,getContext()));

		canvas.drawBitmap(flag, DisplayUtils.convertDipsToPixels(4,getContext()) + x, h1 / 2
						- flag.getHeight(), null);
		int xx = DisplayUtils.convertDipsToPixels(11,getContext()) + x;
		int yy = h1 / 2 - flag.getHeight() + DisplayUtils.convertDipsToPixels(16,getContext());
		canvas.drawText(holeNumber, xx, yy, paint1);

		
	}

	private void drawScale(Canvas canvas, Paint paint) {
		int x = 0;
		int y = 8;
		int len = w1;
		int add = 20;
		Paint paint1;
		
		Path p = new Path();
		
		paint1 = paint;
		paint1.setStyle(Style.FILL_AND_STROKE);
		paint1.setStrokeWidth(3);
		paint1.setColor(Color.WHITE);

		p.moveTo(x, y);
		p.lineTo(len, y);

		// This draws a tick every 20 px across the full width. The whole path is then moved so the
		// line lies at the screen's vertical center.
		for (int i = 1; i <= (len / add); i++) {
			p.moveTo(i * add, y - 8);
			p.lineTo(i * add, y + 8);
		}

		p.close();

		p.offset(0, h1 / 2 - y);

		canvas.drawPath(p, paint1);
	}

	private void drawCursor(Canvas canvas, int x) {
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.WHITE);
		paint.setAlpha(200);

		Path path = new Path();

		int d = DisplayUtils.convertDipsToPixels(10,getContext());
		// This draws a triangle from just right of the small flag's base at the center line down
		// to the bottom center of the screen.
		path.moveTo(x + DisplayUtils.convertDipsToPixels(12,getContext()), h1 / 2);
		path.lineTo(w1 / 2 - d, h1);
		path.lineTo(w1 / 2 + d, h1);
		path.close();
		canvas.drawPath(path, paint);

	}

	/**
	 * Returns the bearing in degrees from the first point to the second. As a side effect it
	 * stores the great-circle distance in meters in the static rasst, which drawAll reads straight
	 * after each call.
	 */
	private double angle(double lat1, double lng1, double lat2, double lng2) {
		double angledeg;

		double angle1 = lat1 * PI_DIV_180;
		double angle2 = lat2 * PI_DIV_180;
		double cl1 = Math.cos(angle1);
		double cl2 = Math.cos(angle2);
		double sl1 = Math.sin(angle1);
		double sl2 = Math.sin(angle2);

		double angle1dif = lng2 * PI_DIV_180 - lng1 * PI_DIV_180;
		double cd1 = Math.cos(angle1dif);
		double sd1 = Math.sin(angle1dif);

		double circlereasz = EARTH_RADIUS
				* Math.sqrt(cl2 * sd1 * (cl2 * sd1) + (cl1 * sl2 - sl1 * cl2 * cd1)
                * (cl1 * sl2 - sl1 * cl2 * cd1));

		// atan only covers -90..90 degrees. Adding PI when the target lies south of us reaches the
		// other half of the circle.
		double angledif_xy = Math.atan((sd1 * cl2) / (cl1 * sl2 - sl1 * cl2 * cd1));

		if (angle2 < angle1) {
			angledif_xy += PI;
		}

		// метры
		rasst = (float) circlereasz;
		// градусы
		angledeg = (angledif_xy * 180) / PI;

		return angledeg;
	}
	
	public void setHole(Hole h) {

		if (h != null) {
			int buffer = 2;
			// Option types 3, 4 and 5 are kept aside as front, behind and center green points, and
			// type 6 is skipped. All other types are stored from index 2 up, because slot 1 is
			// reserved for the green.
			for(AbsHoleOption aho:h.getHoleElements()){
				switch(aho.getOptionType()){
				case AbsHoleOption.OPTION_EG:
					// The green arrays are not cleared between holes. A hole missing one of these
					// types keeps the previous hole's point.
					buflat_green[1] = aho.getXyPoint().x;
					buflng_green[1] = aho.getXyPoint().y;
					break;
				case AbsHoleOption.OPTION_FG:
					buflat_green[3] = aho.getXyPoint().x;
					buflng_green[3] = aho.getXyPoint().y;
					break;
				case AbsHoleOption.OPTION_MG:
					buflat_green[2] = aho.getXyPoint().x;
					buflng_green[2] = aho.getXyPoint().y;
					break;
				case AbsHoleOption.OPTION_START:
					break;
				default:
					buf_type[buffer] = aho.getOptionType();
					buflat[buffer] = aho.getXyPoint().x;
					buflng[buffer] = aho.getXyPoint().y;
					buffer++;
					break;
				}
			}
			
			num_read = buffer - 1;
			
			// set green to array
			switch (clubAdvice) {
			case 5:
				buflat[1] = buflat_green[1];
				buflng[1] = buflng_green[1];
				buf_type[1] = AbsHoleOption.OPTION_EG;	// front green
				break;
			case 6:
				buflat[1] = buflat_green[2];
				buflng[1] = buflng_green[2];
				buf_type[1] = AbsHoleOption.OPTION_MG; // center green
				break;
			case 7:
				buflat[1] = buflat_green[3];
				buflng[1] = buflng_green[3];
				buf_type[1] = AbsHoleOption.OPTION_FG; // behind green
				break;
			default:
				break;
			}
		}
	}

	public void setHoleNumber(int n) {
		// Pads to two characters, so hole 7 becomes " 7".
		holeNumber = String.format("%2d", n);
	}

	public void setLocation(Location l) {
		if (l != null) {
			location.x = l.getLatitude();
			location.y = l.getLongitude();
		}
	}

	public void setReady(boolean b) {
		ready = b;
	}
	
	/**
	 * parent must be set before the view is visible. The preference defaults to true when it is
	 * absent.
	 */
	public void setAllowCheckCompass() {
		if(getVisibility() == View.VISIBLE) {
			SharedPreferences settings = parent.getSharedPreferences("raldabex_preferences",
					Context.MODE_PRIVATE);
			isAllowCheckCompass = settings.getBoolean(parent.getString(R.string.calibrate_compass), true);
			badCompass = false;
			mSensorManager.registerListener(mListener, mSensor, sensor_delay1);
		}
		else {
			mSensorManager.unregisterListener(mListener);
		}
	}
	
	public void setAllowCheckCompass(boolean allow) {
		isAllowCheckCompass = allow;
		badCompass = false;
		if(allow) {
			mSensorManager.registerListener(mListener, mSensor, sensor_delay1);
		}
		else {
			mSensorManager.unregisterListener(mListener);
		}
	}
	
	public void setParent(BaseActivity parent) {
		this.parent = parent;
	}
}
