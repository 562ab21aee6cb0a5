/*
 * Holds the build configuration: product and channel ids, channel names, third-party settings and
 * the API endpoints, as one lazily created singleton. init reads channel_config.json from the app
 * assets, parses it with Gson and stores the result as the shared instance. Gson fills fields
 * directly without calling setters, so init copies each snake_case value into its camelCase twin.
 * The snake_case setters keep both copies in step when called from code.
 */
package com.belrevex.overseas.sdk.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belrevex.overseas.sdk.Application.HLApplication;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildPackageInfo {

	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private static volatile BuildPackageInfo mInstance;
	/** 接入方填写的 productId */
	private Integer product_id;
	/**
	 * Mirrors product_id; the other camelCase fields below pair with their snake_case fields the
	 * same way, and callers read the camelCase getters.
	 */
	private Integer productId;
	/** 接入方填写的 channelId */
	private Integer channel_id;
	private Integer channelId;
	/** 接入方填写的 第三方平台名 */
	private String channel;
	/** 接入方填写的 渠道名 */
	private String channel_name;
	private String channelName;
	/** 接入方填写的 这次打包说明 */
	private String description;
	/** 第三方平台的配置映射 */
	private Map<String, String> third_info;
	private Map<String, String> thirdInfo;

	/** 数据请求地址 */
	private String accessOpenApiUrl = "http://gateway.example/api";
	/** 支付接口地址 */
	private String chargeOpenApiUrl = "";
	/** SDK版本 */
	private String version = "2.02";
	private ChannelInfo channelInfo;

	private BuildPackageInfo() {
	}

	public static BuildPackageInfo getInstance() {
		if (mInstance == null) {
			synchronized (BuildPackageInfo.class) {
				if (mInstance == null) {
					// The instance is built from the application context, and init assigns
					// mInstance itself, so nothing is assigned here.
					init(HLApplication.appContext);
				}
			}

		}
		return mInstance;
	}

	/**
	 * Can also be called directly, and each call re-reads the asset and replaces the shared
	 * instance.
	 */
	public static BuildPackageInfo init(Context context) {
		String jsonStr = "";
		try {
			InputStream is = context.getAssets().open("channel_config.json");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String temp;
			// readLine drops line breaks, so the lines are concatenated without separators, which
			// JSON parsing tolerates.
			while ((temp = bufferedReader.readLine()) != null) {
				sb.append(temp);
			}
			jsonStr = sb.toString();
			is.close();
			bufferedReader.close();
		} catch (Exception e) {
			// A read failure is only logged, and parsing goes on with whatever text was collected.
			LogUtil.e(e.getMessage(), e);
		}
		BuildPackageInfo info = new Gson().fromJson(jsonStr, BuildPackageInfo.class);
		// Each copy runs only when the JSON supplied the key, so a camelCase value already present
		// in the file is kept if the snake_case key is absent.
		if (info.getProduct_id() != null) {
			info.setProductId(info.getProduct_id());
		}
		if (info.getChannel_id() != null) {
			info.setChannelId(info.getChannel_id());
		}
		if (info.getThird_info() != null) {
			info.setThirdInfo(info.getThird_info());
		}
		if (info.getChannel_name() != null) {
			info.setChannelName(info.getChannel_name());
		}
		mInstance = info;
		return mInstance;
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	/**
	 * Matches strings starting with at least one digit: "1" and "12ab" match, while "a1" does not.
	 */
	public static boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]+.*");
		Matcher match = pattern.matcher(str);
		return match.matches();
	}

	public String getAccessOpenApiUrl() {
		// Appends "/api" only when the stored URL contains "api" nowhere, so a base of "host"
		// becomes "host/api".
		return !accessOpenApiUrl.contains("api") ? accessOpenApiUrl + "/api" : accessOpenApiUrl;
	}

	public void setAccessOpenApiUrl(String accessOpenApiUrl) {
		// The trailing slash is stripped so the "/api" suffix added by the getter does not produce
		// a double slash.
		this.accessOpenApiUrl = removeLastSeparator(accessOpenApiUrl);
	}

	public String getChargeOpenApiUrl() {
		return chargeOpenApiUrl;
	}

	public void setChargeOpenApiUrl(String chargeOpenApiUrl) {
		this.chargeOpenApiUrl = removeLastSeparator(chargeOpenApiUrl);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Standalone check that a third-party map survives a Gson round trip.
	 */
	public static void main(String[] args) {
		System.out.println(isNumber("1"));
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
		Map<String, String> test = new HashMap<String, String>();
		test.put("googleClientId", "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com");
		test.put("test", "abc");
		BuildPackageInfo testb = new BuildPackageInfo();
		testb.setThird_info(test);
		// setThird_info filled both map fields, so the JSON carries both keys, and the parsed copy
		// has thirdInfo without going through init.
		String testJson = gson.toJson(testb);

		System.out.println(testJson);
		BuildPackageInfo fromb = new Gson().fromJson(testJson, BuildPackageInfo.class);
		// Prints "abc", read back through the camelCase field.
		System.out.print(fromb.getThirdInfo().get("test"));
	}

	private String removeLastSeparator(String url) {
		// Removes at most one trailing slash: "a//" becomes "a/".
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public Integer getProduct_id() {
		return product_id;
	}

	public void setProduct_id(Integer product_id) {
		this.product_id = product_id;
		// Keeping both fields equal here means code that sets the snake_case value does not need
		// the copy step that init does after parsing.
		this.productId = product_id;
	}

	public Integer getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(Integer channel_id) {
		this.channel_id = channel_id;
		this.channelId = channel_id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
		this.channelName = channel_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, String> getThird_info() {
		return third_info;
	}

	public void setThird_info(Map<String, String> third_info) {
		this.third_info = third_info;
		this.thirdInfo = third_info;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public Map<String, String> getThirdInfo() {
		return thirdInfo;
	}

	public void setThirdInfo(Map<String, String> thirdInfo) {
		this.thirdInfo = thirdInfo;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
}
