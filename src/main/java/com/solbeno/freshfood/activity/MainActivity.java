/*
 * Runs the home screen: three tabs shown in a pager that cannot be swiped, with each tab's
 * fragment created the first time its page is selected. A radio button click moves the pager. The
 * page-change listener then checks the matching button, adds or shows that page's fragment and
 * reloads it. Startup loads the category list into App.mSortList, registers for push, and checks
 * the app version after 5 seconds. Header buttons open city selection, the cart, the account
 * screen or an inline search bar. Back must be pressed twice within 2 seconds to finish.
 */
package com.solbeno.freshfood.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.fragment.NewestSportFragment;
import com.solbeno.freshfood.fragment.RecommentFragment;
import com.solbeno.freshfood.fragment.SortFragment;
import com.solbeno.freshfood.tomain.Item;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.freshfood.widget.ControlScrollViewPager;
import com.solbeno.util.AppUtil;
import com.solbeno.util.ToastUtils;
import com.solbeno.util.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <功能描述>: 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tab buttons indexed by page position 0 to 2; initViews fills this array before any handler
	 * or pager callback indexes into it by page.
	 */
	private RadioButton[] mRbs;

	/**
	 * Each fragment stays null until its page is first selected and is then kept and reused;
	 * loadNetData relies on null meaning never shown.
	 */
	private RecommentFragment mRecommentFragment;
	private SortFragment mSortFragment;
	private NewestSportFragment mNewestSportFragment;

	private MyPagerAdapter mMyPagerAdapter;
	/**
	 * Inflated page layouts in page order; the adapter's page count and the view for each position
	 * come from this list.
	 */
	private List<View> mViewList = new ArrayList<View>();
	private ControlScrollViewPager mViewPager;
	private TextView mCity;
	private LinearLayout mBtnBack;
	private EditText mTextSearch1;
	private ImageButton mbtnSearch1;
	private ImageButton mCarView;
	private RelativeLayout rlayoutNavbar;
	private ImageButton btnMy, btnSearch;
	Message m = null;

	private String mTabExtra = "";
	private UpdateManager mUpdateManager = null;

	/**
	 * Reacts only to message 0, which initViews sends; the update check is posted here too, so
	 * onDestroy can cancel both at once.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					// The checked tab follows the page, which the cart extra may have moved already.
					mRbs[mViewPager.getCurrentItem()].setChecked(true);
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					if (mRecommentFragment == null) {
						mRecommentFragment = new RecommentFragment();
						transaction.add(R.id.group_layout0, mRecommentFragment);
					} else {
						transaction.show(mRecommentFragment);
					}
					// commitAllowingStateLoss lets this commit run even if the state was saved
					// during the 500 ms delay, where a plain commit would throw.
					transaction.commitAllowingStateLoss();
					mRecommentFragment.reloadData();
					break;

				default :
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 获取分类列表
		VolleyHelper.getAllItem(MainActivity.this,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// On success the shared category list is cleared and rebuilt from
						// "content", with a name defaulting to "" and an id defaulting to "0"; a
						// failed response leaves the previous list in place.
						if (isSuccess(response)) {
							JSONArray content = response
									.optJSONArray("content");
							App.mSortList.clear();
							for (int i = 0; i < content.length(); i++) {
								JSONObject data = content.optJSONObject(i);
								Item item = new Item();
								item.name = data.optString("name", "");
								item.id = data.optString("id", "0");
								App.mSortList.add(item);
							}
						}
					}
				});

		mViewPager = (ControlScrollViewPager) findViewById(R.id.viewPager);
		// With swiping off, the page changes only through tab clicks, the cart extra in onResume
		// and onNewIntent.
		mViewPager.setCanScroll(false);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		initViews(radioGroup);
		initView();

		XGPushConfig.enableDebug(this, true);

		// 注册接口
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
					}
				});

		// Created before the delayed check is posted, because checkUpdate reads mUpdateManager.
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.setOnUpdateListener(new UpdateManager.OnUpdateListener() {

			@Override
			public void onUpdate(boolean isUpdate) {
			}
		});
		// The check runs 5 s (5*1000 ms) after creation; posting through mHandler lets onDestroy
		// cancel it if the activity ends first.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				checkUpdate();
			}
		}, 5*1000);
		
		
	}
	 /**
	  * Counts null, "" and the literal text "null" as empty, since optString on a JSON null yields
	  * "null".
	  */
	 public static boolean isEmptyString(String string) {
	        return TextUtils.isEmpty(string) || "null".equals(string);
	    }
	/** 设备升级检查 **/
	private void checkUpdate() {
		VolleyHelper.getAppVersion(MainActivity.this, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// isFinishing stops an update prompt from being shown for an activity that is
				// closing.
				if (isSuccess(response) && !isFinishing()) {
					JSONObject obj = response.optJSONObject("content");
					if (obj != null) {
						String versionCode = obj.optString("versionCode");
						String apkUrl = obj.optString("downloadUrl");
						// optBoolean gives false when the key is absent, so a missing flag means
						// the update is not forced.
						Boolean forceUpdate = obj.optBoolean("forceUpdate");
						// The UpdateManager gets the data only when both values are usable; a
						// versionCode of "null" or an empty downloadUrl skips the update.
						if (!TextUtils.isEmpty(apkUrl)
								&& !isEmptyString(versionCode)) {
							mUpdateManager.setUpdateParms(
									apkUrl, versionCode);
							mUpdateManager.checkUpdate(forceUpdate);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A count above zero shows the full cart icon; onResume repeats this check.
		if (App.mUser.shoppingCartSkuNum > 0) {
			mCarView.setImageResource(R.drawable.tool_cart_full);
		} else {
			mCarView.setImageResource(R.drawable.tool_cart);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		Log.d("TPush", "onResumeXGPushClickedResult:" + click);

		mTabExtra = getIntent().getStringExtra("TabCart");
		// The extra must equal "TabCart" exactly; a missing extra gives null and leaves the tab
		// unchanged. It is used once, so later resumes keep the tab the user chose.
		if ("TabCart".equals(mTabExtra)) {
			// performClick runs the tab's own click listener, so the pager moves the same way as
			// after a user tap.
			mRbs[1].performClick();
			getIntent().removeExtra("TabCart");
		}

		if (App.mUser.shoppingCartSkuNum > 0) {
			mCarView.setImageResource(R.drawable.tool_cart_full);
		} else {
			mCarView.setImageResource(R.drawable.tool_cart);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending message 0 and the update runnable, so neither runs after the activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after onNewIntent, so storing the new intent lets it read that intent's
		// TabCart extra. The pager first goes to page 0, then onResume may move it to the cart
		// tab.
		setIntent(intent);
		if (mViewPager != null) {
			mViewPager.setCurrentItem(0, false);
		}
	}

	/**
	 * 描述：移动动画.
	 * 
	 * @param view
	 *            the view
	 * @param startPosition
	 *            起始位置
	 * @param toPosition
	 *            最终位置
	 * @param width
	 *            每步步长
	 */
	public void doAnimation(View view, int startPosition, int toPosition,
			int width) {
		// Offsets are positions times width: from 0 to 2 with width 120 slides from x 0 to 240 in
		// 200 ms, and fillAfter keeps the view at the end.
		TranslateAnimation anim = new TranslateAnimation(startPosition * width,
				toPosition * width, 0, 0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(200);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code the city button uses. Only result 100 reloads the city from
		// SELECT_CITY; any other result leaves the text as it was.
		if (requestCode == 101 && resultCode == 100) {
			String selectCity = mCookie.getShare().getString(Constant.SELECT_CITY,
					null);
			mCity.setText(selectCity);
		}
	}

	/**
	 * 描述：初始化View
	 */
	private void initView() {
		// When no city is saved this is null, and the city text shows empty.
		String selectCity = mCookie.getShare().getString(Constant.SELECT_CITY, null);
		mCity = (TextView) findViewById(R.id.btnCity);
		mBtnBack = (LinearLayout) findViewById(R.id.btnBack);
		mTextSearch1 = (EditText) findViewById(R.id.TextSearch1);
		mbtnSearch1 = (ImageButton) findViewById(R.id.btnSearch1);
		rlayoutNavbar = (RelativeLayout) findViewById(R.id.rlayoutNavbar);
		mCity.setText(selectCity);
		mCity.setOnClickListener(this);
		btnMy = (ImageButton) findViewById(R.id.btnMy);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnMy.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);// 搜索栏
		mBtnBack.setOnClickListener(this);
		mbtnSearch1.setOnClickListener(this);
		mCarView = (ImageButton) findViewById(R.id.btnCart);
		mCarView.setOnClickListener(this);
	}

	private void initViews(View view) {
		mRbs = new RadioButton[3];
		mRbs[0] = (RadioButton) view.findViewById(R.id.radio_recomment);
		mRbs[1] = (RadioButton) view.findViewById(R.id.radio_sort);
		mRbs[2] = (RadioButton) view.findViewById(R.id.radio_event);

		// Each tab hides the keyboard and search bar, then reads its tag as the page index. The
		// tag must be an integer string from 0 to 2, or parseInt or the array index fails.
		for (int i = 0; i < mRbs.length; i++) {
			mRbs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeInputMethod();
					rlayoutNavbar.setVisibility(View.GONE);
					String moveto = (String) v.getTag();
					mViewPager.setCurrentItem(Integer
							.parseInt(moveto));
				}
			});
		}

		// Keeps the checked tab in step with the page and makes sure the page's fragment exists
		// and is shown before reloading it.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				System.out.println("position>>>>>>>>>>>" + position);
				mRbs[position].setChecked(true);
				// Each branch adds the fragment to its page's container on first visit and shows
				// it afterwards; page 0 also scrolls back to the top.
				if (position == 0) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					if (mRecommentFragment == null) {
						mRecommentFragment = new RecommentFragment();
						transaction.add(R.id.group_layout0, mRecommentFragment);
					} else {
						transaction.show(mRecommentFragment);
					}
					transaction.commit();
					mRecommentFragment.reloadData();
					mRecommentFragment.scrollToTop();
				} else if (position == 1) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					if (mSortFragment == null) {
						mSortFragment = new SortFragment();
						transaction.add(R.id.group_layout1, mSortFragment);
					} else {
						transaction.show(mSortFragment);
					}
					transaction.commit();
					mSortFragment.reloadData();
				} else if (position == 2) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					if (mNewestSportFragment == null) {
						mNewestSportFragment = new NewestSportFragment();
						transaction.add(R.id.group_layout2,
								mNewestSportFragment);
					} else {
						transaction.show(mNewestSportFragment);
					}
					transaction.commit();
					mNewestSportFragment.reloadData();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The order of these three inflations sets the page indexes that the tab tags and
		// onPageSelected use.
		mViewList.add(LayoutInflater.from(mContext).inflate(
				R.layout.viewpagger_layout0, null));
		mViewList.add(LayoutInflater.from(mContext).inflate(
				R.layout.viewpagger_layout1, null));
		mViewList.add(LayoutInflater.from(mContext).inflate(
				R.layout.viewpagger_layout2, null));

		mMyPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mMyPagerAdapter);

		// ViewPager does not call onPageSelected for the first page when the adapter is set, so
		// this delayed message 0 checks the shown page's tab and attaches the first tab's fragment.
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onClick(View v) {
		// A fresh Intent is made on every click, but only the navigation cases fill it and start
		// it.
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
			case R.id.btnCity :
				intent.setClass(mContext, CitySelectActivity.class);
				intent.putExtra(Constant.FIRST_LAUNCH, false);
				// Started for a result so onActivityResult can refresh the city text under request
				// code 101.
				startActivityForResult(intent, 101);
				break;
			case R.id.btnCart :
				// The cart and account buttons both send a user who is not logged in to the
				// sign-in screen.
				if (App.mUser.isLogin == false) {
					intent.setClass(mContext, UserSigninActivity.class);
				} else {
					intent.setClass(mContext, TabCartActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.btnSearch :
				// Shows the search bar, gives the field focus and opens the keyboard for it.
				rlayoutNavbar.setVisibility(View.VISIBLE);
				mTextSearch1.setFocusable(true);
				mTextSearch1.setFocusableInTouchMode(true);
				mTextSearch1.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mTextSearch1
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mTextSearch1, 0);
				break;
			case R.id.btnBack :
				// 返回
				closeInputMethod();
				rlayoutNavbar.setVisibility(View.GONE);
				break;
			case R.id.btnMy :
				if (App.mUser.isLogin == false) {
					intent.setClass(mContext, UserSigninActivity.class);
				} else {
					intent.setClass(mContext, UserTabMyActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.btnSearch1 :
				// Trimmed, so input made only of spaces counts as empty and shows a toast.
				// Otherwise the bar is hidden, the goods list opens with the text, and the field
				// is cleared.
				String content = mTextSearch1.getText().toString().trim();
				if ("".equals(content)) {
					ToastUtils.showShort(mContext, "搜索内容不能为空！");
				} else {
					rlayoutNavbar.setVisibility(View.GONE);
					AppUtil.startGoodListActivity(mContext, content, null);
					mTextSearch1.setText("");
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the reload popup if it is shown, and only counts toward exiting when
		// it is not.
		if (isReloadPopWindowShow()) {
			hideReload();
		} else {
			exitApp();
		}
	}

	/** 退出程序 **/
	private long exitTime = 0;

	/**
	 * The first press records the time and shows a toast; a second press within 2000 ms finishes.
	 * Example: presses at t and t+1500 finish, while t+2500 shows the toast again and resets the
	 * time.
	 */
	private void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) { // System.currentTimeMillis()无论何时调用，肯定大于2000
			Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Serves the prebuilt views. instantiateItem adds the list's view and returns that same view
	 * as the page key, so isViewFromObject compares by identity, and destroyItem removes that view
	 * without destroying it.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position));
			Log.e("pagerdev", "position = " + position);
			return mViewList.get(position);
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so the pager saves nothing of the adapter.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void loadNetData() {
		if (mRecommentFragment != null) {
			mRecommentFragment.reloadData();
		}
		if (mSortFragment != null) {
			mSortFragment.reloadData();
		}
		if (mNewestSportFragment != null) {
			mNewestSportFragment.reloadData();
		}
	}

	public void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active and a focused view has a window
		// token.
		if (imm.isActive() && getCurrentFocus() != null) {
			IBinder binder = getCurrentFocus().getWindowToken();
			if (binder != null) {
				imm.hideSoftInputFromWindow(binder,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
