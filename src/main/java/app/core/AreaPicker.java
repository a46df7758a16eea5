package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.haoqidai.doman.City;
import com.obverix.haoqidai.doman.County;
import com.obverix.haoqidai.doman.Province;
import com.obverix.hqdapp.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a province, a city and a county on three wheels (layout dialog_city_picker). Turning a
 * wheel refills the wheels below it with the children of the new choice, starting at their first
 * item; Done hands the three choices to pickListener.
 *
 * The area data is the file at the path given (the cached copy of ApiUrls.addressDataUrl), or else
 * the asset address.json: a JSON array of provinces, each {"areaId", "areaName", "children"} with
 * its cities in children, and each city's counties in its children in turn.
 */
public final class AreaPicker extends Dialog {

	public interface AreaPickListener {
		void onAreaSelected(Province province, City city, County county);
	}

	public AreaPickListener pickListener;

	final List<Province> provinces;
	final WheelView provinceWheel;
	final WheelView cityWheel;
	final WheelView countyWheel;
	/** The province and city whose children the lower wheels show now. */
	private int shownProvince = -1;
	private int shownCity = -1;

	public AreaPicker(Activity activity, String cachedPath) {
		super(activity);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		getWindow().setWindowAnimations(R.style.AnimBottom);
		View view = getLayoutInflater().inflate(R.layout.dialog_city_picker, null);
		int windowWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		super.setContentView(view, new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		provinceWheel = (WheelView) view.findViewById(R.id.provinceWheel);
		cityWheel = (WheelView) view.findViewById(R.id.citiesWheel);
		countyWheel = (WheelView) view.findViewById(R.id.countiesWheel);
		provinces = load(activity, cachedPath);

		for (WheelView wheel : new WheelView[] { provinceWheel, cityWheel, countyWheel }) {
			wheel.setCyclic(false);
			wheel.setVisibleItems(5);
			// A tap turns the wheel to the tapped row.
			wheel.changeListeners.add(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int current) {
					wheel.setCurrentItem(current, true, 200);
					sync();
				}
			});
			// A drag changes the current item while the finger moves; the wheels below follow
			// once it is lifted.
			wheel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						v.post(new Runnable() {
							@Override
							public void run() {
								sync();
							}
						});
					}
					return false;
				}
			});
		}
		provinceWheel.setViewAdapter(new AreaAdapter(activity, names(provinces)));
		selectProvince(0);

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
				dismiss();
			}
		});
	}

	/**
	 * Makes the province at index current and shows its cities, the first city current.
	 */
	final void selectProvince(int index) {
		provinceWheel.setCurrentItem(index, false, 0);
		shownProvince = provinceWheel.currentItem;
		cityWheel.setViewAdapter(new AreaAdapter(getContext(), names(children(item(provinces, shownProvince)))));
		selectCity(0);
	}

	/**
	 * Makes the city at index current and shows its counties, the first county current.
	 */
	final void selectCity(int index) {
		cityWheel.setCurrentItem(index, false, 0);
		shownCity = cityWheel.currentItem;
		City city = item(children(item(provinces, shownProvince)), shownCity);
		countyWheel.setViewAdapter(new AreaAdapter(getContext(), names(city == null ? null : city.getChildren())));
	}

	/** Brings the lower wheels in line after a wheel was turned. */
	private void sync() {
		if (provinceWheel.currentItem != shownProvince) {
			selectProvince(provinceWheel.currentItem);
		} else if (cityWheel.currentItem != shownCity) {
			selectCity(cityWheel.currentItem);
		}
	}

	/**
	 * Tells pickListener the current choices; a level without data is passed as null.
	 */
	final void confirm() {
		sync();
		Province province = item(provinces, provinceWheel.currentItem);
		City city = item(children(province), cityWheel.currentItem);
		County county = item(city == null ? null : city.getChildren(), countyWheel.currentItem);
		if (pickListener != null) {
			pickListener.onAreaSelected(province, city, county);
		}
	}

	private static List<City> children(Province province) {
		return province == null ? null : province.getChildren();
	}

	private static <T> T item(List<T> list, int index) {
		return list == null || index < 0 || index >= list.size() ? null : list.get(index);
	}

	private static List<String> names(List<?> areas) {
		List<String> names = new ArrayList<String>();
		if (areas != null) {
			for (Object area : areas) {
				if (area instanceof Province) {
					names.add(((Province) area).getAreaName());
				} else if (area instanceof City) {
					names.add(((City) area).getAreaName());
				} else {
					names.add(((County) area).getAreaName());
				}
			}
		}
		return names;
	}

	/**
	 * Reads the area data from path, or from the asset address.json when path is null. Data that
	 * cannot be read leaves the wheels empty.
	 */
	static List<Province> load(Context context, String path) {
		InputStream in = null;
		try {
			in = path != null ? new FileInputStream(path) : context.getAssets().open("address.json");
			Province[] data = new com.google.gson.Gson().fromJson(new InputStreamReader(in, "UTF-8"), Province[].class);
			if (data != null) {
				return new ArrayList<Province>(Arrays.asList(data));
			}
		} catch (Exception e) {
			LogUtil2.error("AreaPicker", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return new ArrayList<Province>();
	}

	/** The directory part of a resource URL: everything before its last "/". */
	public static String getDirectory(String url) {
		int slash = url.lastIndexOf('/');
		return slash < 0 ? "" : url.substring(0, slash);
	}

	/** The file name of a resource URL: everything after its last "/". */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static final class AreaAdapter extends BaseListAdapter {
		private final List<String> names;

		AreaAdapter(Context context, List<String> names) {
			super(context);
			this.names = names;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return names.get(index);
		}
	}
}
