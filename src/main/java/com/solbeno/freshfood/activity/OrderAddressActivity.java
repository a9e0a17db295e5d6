/*
 * Lets the user pick a delivery location as a five-level cascade (province, city, area, 小区,
 * station), plus a receiver name and street address, and then sends the cart on to the submit
 * screen. Loading starts in initView with proData(""). Each *Data method fetches one level over
 * Volley, fills that level's static key and name arrays, then calls the matching show* method. The
 * show* methods for the first four levels bind a listener that fetches the next level when a real
 * entry is picked, and reset every lower spinner to a one-entry placeholder list. onClick reads
 * the recorded positions back into those arrays to fill the address on App.mUser.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.data.User.MemberAddress;
import com.solbeno.freshfood.tomain.TabCart;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单收货地址选择
 */
public class OrderAddressActivity extends BaseActivity implements OnClickListener {
	private ImageButton mBtnBack;
	private ImageView mHome;
	
	
	private Spinner spinner_pro;//省
	private Spinner spinner_city;//城市
	private Spinner spinner_area;//区域
	private Spinner spinner_xiaoqu;//小区
	private Spinner spinner_lenggui;//冷柜
	/**
	 * Each level has a key array and a name array that run in parallel: the same index gives one
	 * entry's ID and display name. They are static, so they belong to the class rather than to one
	 * screen. Each response or reset replaces a whole array instead of editing it.
	 */
	private static String[] proValue = null;//省名字
	private static String[] proKey = null;//省ID
	private static String[] cityValue = null;//城市名字
	private static String[] cityKey = null;//城市ID
	private static String[] areaValue = null;//区域名字
	private static String[] areaKey = null;//区域ID
	private static String[] xiaoquValue = null;//小区名字
	private static String[] xiaoquKey = null;//小区Id
	private static String[] lengguiValue = null;//冷柜名字
	private static String[] lengguiKey = null;//冷柜ID
	/**
	 * Row that lengguiData shows only when a 小区 has two or more stations.
	 */
	private LinearLayout ll;
	private Button btnNext;//下一步
	private EditText mEditName;//收件人
	private EditText mEditAdress;//地址
	private ArrayAdapter<String> proAdapter;
	private ArrayAdapter<String> cityAdapter; 
	private ArrayAdapter<String> areaAdapter;
	private ArrayAdapter<String> xiaoquAdapter;
	private ArrayAdapter<String> lengguiAdapter;
	
	/**
	 * Last index each spinner reported; onClick reads the five arrays at these indexes. For the
	 * first four levels, index 0 is the "请选择" placeholder, whose key is "-1".
	 */
	private int positionPro = 0;
	private int positionCity = 0;
	private int positionArea = 0;
	private int positionXiaoqu = 0;
	private int positionLenggui = 0;//选择省,城市,区域,小区,冷柜
	private String sumAmount="";//总金额
	
	/**
	 * Copy of sumAmount taken in onCreate; this copy is the one forwarded as "sum".
	 */
	private String sumAmounts="";//总金额
	/**
	 * Cart rows received as the "list" extra and passed on to the submit screen under the same
	 * key.
	 */
	private List<TabCart> order = new ArrayList<>();
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_address);
		// The total arrives as a string and is never parsed here; it is only handed on.
		sumAmount= this.getIntent().getStringExtra("sum");
		sumAmounts= sumAmount;
		// The cast is unchecked, so the extra must hold a List of TabCart. The print below
		// dereferences it, so the extra must also be present.
		order=(List<TabCart>)getIntent().getSerializableExtra("list");
		System.out.println("order>>>>>>>>>>"+order.size());
		initView();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView)findViewById(R.id.tab_main_nav_ivIcon);
		
		spinner_pro = (Spinner) findViewById(R.id.spinner_pro);
		spinner_city = (Spinner) findViewById(R.id.spinner_city);
		spinner_area = (Spinner) findViewById(R.id.spinner_area);
		spinner_xiaoqu = (Spinner) findViewById(R.id.spinner_xiaoqu);
		spinner_lenggui = (Spinner) findViewById(R.id.spinner_lenggui);
		ll = (LinearLayout) findViewById(R.id.ll);
		mEditName = (EditText) findViewById(R.id.EditName);
		mEditAdress = (EditText) findViewById(R.id.EditAdress);
		btnNext =(Button)findViewById(R.id.btnNext);
		
		// An empty parent ID is what this screen sends to load the province list. The lower levels
		// load only from selections made after that response has been shown.
		proData("");
		
		// All three clickable views route to onClick, which tells them apart by identity.
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}
	
	/**
	 * 根据小区查询 冷柜 的接口
	 * @param id(小区ID)
	 */
	private void lengguiData(String id) {
		// Unlike the other levels, the station list gets a placeholder only when it is empty, so
		// otherwise index 0 is a real station.
		VolleyHelper.FindStationList(mContext, id,new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// isSuccess comes from the base class. When it rejects a response nothing in this
				// block runs, so the arrays and the spinner keep their last state.
				if(isSuccess(response)){
					try {
						JSONArray json= response.getJSONArray("content");
						// An empty list puts the placeholder back, so no earlier 小区's station stays.
						if (json.length() > 0) {
							// One slot per station with no placeholder in front, so JSON row i
							// lands at index i.
							lengguiValue = new String[json.length()];
							lengguiKey = new String[json.length()];
						} else {
							lengguiValue = new String[]{"请选择"};
							lengguiKey = new String[]{"-1"};
						}
						for (int i = 0; i < json.length(); i++) {
							JSONObject obj =json.getJSONObject(i);
							// IDs arrive as JSON ints and are kept as decimal strings, the same
							// type as the "-1" placeholder.
							lengguiKey[i] = obj.getInt("id")+"";
							lengguiValue[i] = obj.getString("name");
						}
						// Example: with exactly one station, id 7, lengguiKey is {"7"} and the row
						// stays hidden. showLengguiData then sets index 0, so station 7 is what
						// onClick stores without the user touching the spinner.
						if(json.length()>1){
							ll.setVisibility(View.VISIBLE);
						}else{
							ll.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						// A parse failure is only printed. The show call below still runs with
						// whatever the arrays hold at that point.
						e.printStackTrace();
					}
					showLengguiData();
				}
			}
		});
	}

	/**
	 * 根据区域查询小区 的接口
	 * @param id（区域ID）
	 */
	private void xiaoquData(String id) {
		// Same findRegion lookup as the upper levels, with the chosen area's ID as the parent.
		VolleyHelper.findRegion(mContext, id,new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(isSuccess(response)){
					try {
						JSONArray json= response.getJSONArray("content");
						// The extra slot holds the placeholder, so JSON row i lands at index i+1
						// and spinner position p maps straight to xiaoquKey[p].
						xiaoquValue = new String[json.length()+1];
						xiaoquKey = new String[json.length()+1];
						xiaoquKey[0] = "-1";
						xiaoquValue[0] = "请选择";
						for (int i = 0; i < json.length(); i++) {
							JSONObject obj =json.getJSONObject(i);
							
							xiaoquKey[i+1] = obj.getInt("id")+"";
							xiaoquValue[i+1] = obj.getString("name");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showXiaoquData();
				}
			}
		});
	}
	
	/**
	 * 根据城市查询区域 的接口
	 * @param id（城市ID）
	 */
	private void areaData(String id) {
		// Called only from the city listener, with the chosen city's key as the parent ID.
		VolleyHelper.findRegion(mContext, id,new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(isSuccess(response)){
					try {
						JSONArray json= response.getJSONArray("content");
						// Example: for a city whose two areas have ids 5 and 9, areaKey becomes
						// {"-1","5","9"}. Picking position 2 later passes "9" to xiaoquData.
						areaValue = new String[json.length()+1];
						areaKey = new String[json.length()+1];
						areaKey[0] = "-1";
						areaValue[0] = "请选择";
						for (int i = 0; i < json.length(); i++) {
							JSONObject obj =json.getJSONObject(i);
							
							areaKey[i+1] = obj.getInt("id")+"";
							areaValue[i+1] = obj.getString("name");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The show call also resets 小区 and station to placeholders, because any
					// earlier choice there belonged to another area.
					showAreaData();
				}
			}
		});
	}

	/**
	 * 根据省份查询城市 的接口
	 * @param id（省份ID）
	 */
	private void cityData(String id) {
		VolleyHelper.findRegion(mContext, id,new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(isSuccess(response)){
					try {
						JSONArray json= response.getJSONArray("content");
						
						// Sized one larger than the response so the placeholder can sit at index
						// 0, the same layout as every level above the station.
						cityValue = new String[json.length()+1];
						cityKey = new String[json.length()+1];
						
						cityKey[0] = "-1";
						cityValue[0] = "请选择";
						
						for (int i = 0; i < json.length(); i++) {
							JSONObject obj =json.getJSONObject(i);
							
							cityKey[i+1] = obj.getInt("id")+"";
							cityValue[i+1] = obj.getString("name");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// showCityData also resets area, 小区 and station, since their old choices were
					// made under another province.
					showCityData();
				}
			}
		});
	}
	
	/**
	 * 查询所有的省份 的接口
	 */
	private void proData(String id) {
		VolleyHelper.findRegion(mContext, id,new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(isSuccess(response)){
					try {
						JSONArray json= response.getJSONArray("content");
						// Example: two provinces with ids 11 and 12 give proKey {"-1","11","12"}.
						// Picking position 2 calls cityData("12").
						proValue = new String[json.length()+1];
						proKey = new String[json.length()+1];
						proKey[0] = "-1";
						proValue[0] = "请选择";
						
						for (int i = 0; i < json.length(); i++) {
							JSONObject obj =json.getJSONObject(i);
							
							proKey[i+1] = obj.getInt("id")+"";
							proValue[i+1] = obj.getString("name");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after any parse outcome, so the province spinner is rebuilt even from a
					// partly filled array.
					showProData();
				}
			}
		});
		
	}

	/**
	 * 展示省份类容
	 */
	private void showProData() {
		// Each response assigns a new array, so the spinner shows it only after a fresh adapter is
		// built here over the current proValue.
		proAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, proValue);
		proAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_pro.setAdapter(proAdapter);
		spinner_pro
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						// last is the index before this report. It separates a user going back to
						// the placeholder from a report that arrives while already on it.
						int last = positionPro;
						positionPro = position;
						// A real province loads its cities. Picking the placeholder after a real one
						// rebuilds this list and clears all lower levels; the rebuilt list's own
						// report of its placeholder then does nothing.
						if(position > 0){
							cityData(proKey[position]);
						}else if(last > 0){
							showProData();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_pro.setVisibility(View.VISIBLE);

		// The lower levels depended on the previous province, so they are reset here. Their
		// listeners only record the index, so none of them can fetch until the level above is
		// loaded again.
		cityValue = new String[1];
		cityKey = new String[1];
		cityKey[0] = "-1";
		cityValue[0] = "请选择";
		cityAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, cityValue);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_city.setAdapter(cityAdapter);
		spinner_city
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionCity = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_city.setVisibility(View.VISIBLE);
		
		areaValue = new String[1];
		areaKey = new String[1];
		areaKey[0] = "-1";
		areaValue[0] = "请选择";
		areaAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, areaValue);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_area.setAdapter(areaAdapter);
		spinner_area
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionArea = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_area.setVisibility(View.VISIBLE);
		
		xiaoquValue = new String[1];
		xiaoquKey = new String[1];
		xiaoquKey[0] = "-1";
		xiaoquValue[0] = "请选择";
		xiaoquAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, xiaoquValue);
		xiaoquAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_xiaoqu.setAdapter(xiaoquAdapter);
		spinner_xiaoqu
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionXiaoqu = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_xiaoqu.setVisibility(View.VISIBLE);
		
		lengguiValue = new String[1];
		lengguiKey = new String[1];
		lengguiKey[0] = "-1";
		lengguiValue[0] = "请选择";
		lengguiAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, lengguiValue);
		lengguiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_lenggui.setAdapter(lengguiAdapter);
		spinner_lenggui
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionLenggui = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_lenggui.setVisibility(View.VISIBLE);
	
	}
	/**
	 * 展示城市类容
	 */
	private void showCityData() {
		// Binds the freshly loaded city list and installs the cascading listener. Provinces are
		// left as they are.
		cityAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, cityValue);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_city.setAdapter(cityAdapter);
		spinner_city
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						// Same pattern as the province listener, one level down, with cityKey
						// supplying the parent ID for the area fetch.
						int last = positionCity;
						positionCity = position;
						// A real city loads its areas; the placeholder after a real city rebuilds the
						// city list and clears the levels below.
						if(position > 0){
							areaData(cityKey[position]);
						}else if(last > 0){
							showCityData();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_city.setVisibility(View.VISIBLE);
		
		// Area, 小区 and station fall back to placeholder lists, so changing the city drops any
		// choices made under the previous one.
		areaValue = new String[1];
		areaKey = new String[1];
		areaKey[0] = "-1";
		areaValue[0] = "请选择";
		areaAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, areaValue);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_area.setAdapter(areaAdapter);
		spinner_area
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionArea = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_area.setVisibility(View.VISIBLE);
		
		xiaoquValue = new String[1];
		xiaoquKey = new String[1];
		xiaoquKey[0] = "-1";
		xiaoquValue[0] = "请选择";
		xiaoquAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, xiaoquValue);
		xiaoquAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_xiaoqu.setAdapter(xiaoquAdapter);
		spinner_xiaoqu
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionXiaoqu = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_xiaoqu.setVisibility(View.VISIBLE);
		
		lengguiValue = new String[1];
		lengguiKey = new String[1];
		lengguiKey[0] = "-1";
		lengguiValue[0] = "请选择";
		lengguiAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, lengguiValue);
		lengguiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_lenggui.setAdapter(lengguiAdapter);
		spinner_lenggui
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionLenggui = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_lenggui.setVisibility(View.VISIBLE);
	}
	/**
	 * 展示区域类容
	 */
	private void showAreaData() {
		// Binds the freshly loaded area list; provinces and cities keep their current lists and
		// indexes.
		areaAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, areaValue);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_area.setAdapter(areaAdapter);
		spinner_area
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						// A real area fetches its 小区 list. Going back to the placeholder from a
						// real area rebuilds this list and clears 小区 and station.
						int last = positionArea;
						positionArea = position;
						if(position > 0){
							xiaoquData(areaKey[position]);
						}else if(last > 0){
							showAreaData();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_area.setVisibility(View.VISIBLE);
		
		// The 小区 and station lists are reset because their entries belonged to the previously
		// selected area.
		xiaoquValue = new String[1];
		xiaoquKey = new String[1];
		xiaoquKey[0] = "-1";
		xiaoquValue[0] = "请选择";
		xiaoquAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, xiaoquValue);
		xiaoquAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_xiaoqu.setAdapter(xiaoquAdapter);
		spinner_xiaoqu
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionXiaoqu = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_xiaoqu.setVisibility(View.VISIBLE);
		
		lengguiValue = new String[1];
		lengguiKey = new String[1];
		lengguiKey[0] = "-1";
		lengguiValue[0] = "请选择";
		lengguiAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, lengguiValue);
		lengguiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_lenggui.setAdapter(lengguiAdapter);
		spinner_lenggui
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionLenggui = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_lenggui.setVisibility(View.VISIBLE);
	}
	/**
	 * 展示小区类容
	 */
	private void showXiaoquData() {
		// Binds the freshly loaded 小区 list. Only the station level below it is reset.
		xiaoquAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, xiaoquValue);
		xiaoquAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_xiaoqu.setAdapter(xiaoquAdapter);
		spinner_xiaoqu
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						// A real 小区 fetches its stations through lengguiData. Going back to the
						// placeholder rebuilds this list and resets the station list.
						int last = positionXiaoqu;
						positionXiaoqu = position;
						if(position > 0){
							lengguiData(xiaoquKey[position]);
						}else if(last > 0){
							showXiaoquData();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_xiaoqu.setVisibility(View.VISIBLE);
		
		// The station list returns to a single placeholder until lengguiData answers for the newly
		// chosen 小区.
		lengguiValue = new String[1];
		lengguiKey = new String[1];
		lengguiKey[0] = "-1";
		lengguiValue[0] = "请选择";
		lengguiAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, lengguiValue);
		lengguiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_lenggui.setAdapter(lengguiAdapter);
		spinner_lenggui
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						positionLenggui = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_lenggui.setVisibility(View.VISIBLE);
	}
	/**
	 * 展示冷柜类容
	 */
	private void showLengguiData() {
		// Unlike the other show methods, this one touches no lower level, and its listener only
		// records the index, because the station is the last level.
		lengguiAdapter  = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, lengguiValue);
		lengguiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_lenggui.setAdapter(lengguiAdapter);
		// A hidden row never reports its selection, so the new list starts at its first entry here.
		positionLenggui = 0;

		spinner_lenggui
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						positionLenggui = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinner_lenggui.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Back closes this screen. Home opens MainActivity on top without finishing this one.
		if(v.equals(mBtnBack)){
			this.finish();
		}else if(v.equals(mHome)){
			Intent it = new Intent(this,MainActivity.class);
			startActivity(it);
		}else if(v.equals(btnNext)){
			// Checks run top-down, so the message names the highest level still on the
			// placeholder. The station is not checked. Once loaded, its index 0 is a real station;
			// if it never loaded or the 小区 has none, the placeholder ID "-1" is what gets stored.
			if(positionPro == 0){
				ToastUtils.show(mContext, "请选择省份!", Toast.LENGTH_LONG);
				return;
			}
			if(positionCity == 0){
				ToastUtils.show(mContext, "请选择城市!", Toast.LENGTH_LONG);
				return;
			}
			if(positionArea == 0){
				ToastUtils.show(mContext, "请选择区域!", Toast.LENGTH_LONG);
				return;
			}
			if(positionXiaoqu == 0){
				ToastUtils.show(mContext, "请选择小区!", Toast.LENGTH_LONG);
				return;
			}
			// trim makes a name of only spaces count as empty.
			String name =mEditName.getText().toString().trim();//收件人
			if ("".equals(name)) {
				ToastUtils.show(mContext, "收件人姓名不能为空!", Toast.LENGTH_LONG);
				return;
			}
			String address = mEditAdress.getText().toString().trim();//住址
			if ("".equals(address)) {
				ToastUtils.show(mContext, "住址不能为空!", Toast.LENGTH_LONG);
				return;
			}
			// App.mUser must already exist; only its address object is created here when missing.
			// The setters below overwrite any address stored earlier.
			if(App.mUser.memberAddress==null){
				App.mUser.memberAddress=new MemberAddress();
			}
			// Names come from the Value arrays at the recorded indexes. For 小区 both the name and
			// the ID are stored; for the station, only the ID.
			App.mUser.memberAddress.setProvince(proValue[positionPro]);//省
			App.mUser.memberAddress.setCity(cityValue[positionCity]);//市
			App.mUser.memberAddress.setDistrict(areaValue[positionArea]);//区
			App.mUser.memberAddress.setVillage(xiaoquValue[positionXiaoqu]);//小区
			App.mUser.memberAddress.setVillageId(xiaoquKey[positionXiaoqu]);//小区ID
			App.mUser.memberAddress.setStationId(lengguiKey[positionLenggui]);//冷柜ID
			
			App.mUser.memberAddress.setHomeAddress(address);//地址
			App.mUser.memberAddress.setReceiver(name);//收件人
			// "sum" and "list" go forward under the same keys onCreate read them from, so the
			// submit screen receives them in the same form this screen did.
			Intent it = new Intent(this,OrderSubmitActivity.class);//进入提交页面
			
			it.putExtra("sum", sumAmounts);//提交总金额
			Bundle bundle=new Bundle();
			// The list came in through getSerializableExtra, so the object is already Serializable
			// and this cast holds.
			bundle.putSerializable("list",(Serializable)order);
			it.putExtras(bundle);
			startActivity(it);
		}
	}

	/**
	 * Left empty; this screen starts its own loading from initView through proData.
	 */
	@Override
	public void loadNetData() {
	}

}
