/*
 * Bridges requests from the Lua game scripts to the Android SDKs: login, account switching,
 * purchases, product lookups, OBB checks, Facebook sharing and invites, account binding and
 * account deletion. Lua calls messageByLua with a callback handle and a JSON string whose "type"
 * picks the action. The request is moved to the UI thread, dispatched by processMessage, and
 * handed to the platform managers. Their asynchronous results are packed into JSON objects
 * carrying "sdkType" and "code" and posted back through handleToGLThread to the most recent Lua
 * callback. One shared instance holds the activity, the callback handle and the login flags, and
 * init must run before the lifecycle forwarders act.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.billing.GooglePaymentManagerImpl;
import com.garnetix.entity.User;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.DeletedAccountHandler;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.UserManager;
import com.garnetix.ui.origin.DeletedAccountActivity;
import com.garnetix.ui.web.DeletedAccountAgreementActivity;
import com.zenderia.facebook.common.FaceBookCenter;
import com.zenderia.google.obb.GoogleObbUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared singleton that owns the activity reference and the Lua callback handle used by every
 * reply, so all SDK traffic passes through one object.
 */
public class SDKManager {
	public static String TAG = "SDKMananger";
	/**
	 * Created on the first getInstance call and then reused, so messageByLua and the activity work
	 * on the same state.
	 */
	protected static SDKManager mInstance = null;
	/**
	 * Set by init; most requests dereference it, so they are meant to run only after init.
	 */
	protected Cocos2dxActivity mActivity = null;
	/**
	 * Assigned only by checkPermissions, and only on API 23 or later.
	 */
	protected Activity mCheckAct = null;
	/**
	 * Becomes true only after initSDK returns, so onStart, onStop, onResume and onDestory do
	 * nothing before init.
	 */
	protected boolean mInit = false;
	/**
	 * Lua function handle; 0 means none, and handleToGLThread then drops the reply. messageByLua
	 * replaces it on each call, so asynchronous results go to whichever handle Lua passed last.
	 */
	protected int mCallBack = 0;
	/**
	 * Set to true once a switch request starts or a login succeeds; cleared when the old user logs
	 * out during a switch.
	 */
	protected boolean clickSwitch = false;
	/**
	 * Filled from the "email_binding" flag in a login's extra data and set to true after a
	 * successful email binding; sdkCheckBindingEmail reports it.
	 */
	protected boolean hasBindEmail = false;
	
	/**
	 * Request codes: Lua sends one as "type", and replies echo it back as "sdkType". Codes with no
	 * case in processMessage are ignored there.
	 */
	final int INIT = 0; //sdk初始化
    final int LOGIN = 1; //sdk登陆
    final int PAY = 2;   //sdk订单支付
    final int LOGINOUT = 3; //sdk结束token
    final int SWITCH = 4; //切换账号
    final int STATISTIC = 5; //统计函数
    final int CHECK_PAY = 6; //检测支付成功
    final int CHECK_OBB = 7; //检测Google Play OBB
    final int REPORT_USER = 8; //上报用户信息
    final int PAY_PRODUCT_GET = 9; //获取商品的信息
    final int DELETE_ACCOUNT = 18; //删除账户
    final int SDK_FB_SHARE = 100; 
    final int SDK_FB_INVITE = 101;
    final int SDK_BIND_ACCOUNT = 102;
    final int SDK_CHECK_BIND_EMAIL=106;//判断是否绑定过邮箱
    final int SDK_BIND_EMAIL=107;//绑定邮箱
    
    /**
     * Values for "code" in LOGIN replies, which sdkLogin and sdkSwitchUser both send.
     */
    final int LOGIN_SUC = 0;
    final int LOGIN_FAILED = 1;
    final int LOGIN_CANCEL = 2;
    
    /**
     * Values for "code" in PAY replies; checkProduct reuses PAY_SUC and PAY_ERR for product lookup
     * replies.
     */
    final int PAY_SUC = 0;
    final int PAY_ERR = 1;
    final int PAY_CAN = 2;
    
    /**
     * Subtypes read from "staticType" in STATISTIC requests; processStatistic acts only on
     * STATISTIC_TUTORIAL.
     */
    final int STATISTIC_USER = 1; //更新用户数据
    final int STATISTIC_REGISTER = 2; //用户注册
    final int STATISTIC_LOGIN = 3; //用户登陆
    final int STATISTIC_TUTORIAL = 4; //完成新手引导
    final int STATISTIC_PURCHASE = 5; //充值成功
    final int STATISTIC_LEVEL = 6; //关卡完成
    final int STATISTIC_COSTOM = 7; //自定义事件
    
	/**
	 * Creates the instance on first use without locking, and returns the same object after that.
	 */
	public static SDKManager getInstance()
	{
		if(mInstance == null)
			mInstance = new SDKManager();
		return mInstance;
	}

	protected SDKManager()
	{}
	
	public void setLuaCallBack(int callBack) {
		mCallBack = callBack;
	}
	
	/**
	 * Order matters: the OBB helper and its listener are set up before the SDKs, so a later
	 * CHECK_OBB request has somewhere to report, and mInit is set last so the lifecycle forwarders
	 * wait for initSDK.
	 */
	public void init(Cocos2dxActivity activity) {
		Log.w(TAG, "SDK INIT Start");
		mActivity = activity;
		
		GoogleObbUtil.getInstance().init(mActivity);
		// Each OBB check result is forwarded to Lua as a CHECK_OBB reply through processObbState.
		GoogleObbUtil.getInstance().setCheckListener(new GoogleObbUtil.CheckObbListener() {
			@Override
			public void checkResult(GoogleObbUtil.checkObbResult result) {
				processObbState(result);
			}
		});
		
		initSDK();
		
		Log.w(TAG, "SDK INIT OK");
		mInit = true;
	}

	// --------------------Activity
	// Lifecycle---------------------------------
	public void onStart() {
		// Forwarded only after init has stored the activity and finished setting up the SDK.
		if (this.mActivity != null && mInit) {
			GarnetixPlatform.getInstance(mActivity).onActivityStart();
		}
	}

	public void onStop() {
		if (this.mActivity != null && mInit) {
			GarnetixPlatform.getInstance(mActivity).onActivityStop();
		}
	}

	public void onResume() {
		if (this.mActivity != null && mInit) {
			GarnetixPlatform.getInstance(mActivity).onActivityResume();
		}
	}

	public void onPause() {}

	public void onRestart() {}

	/**
	 * Releases the platform singleton, but only if init ran; name spelled as the activity calls
	 * it.
	 */
	public void onDestory() {
		if (this.mActivity != null && mInit) {
			GarnetixPlatform.release();
		}
	}

	// ------------------------------------------------------------------------

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// callbackManager exists only after sdkFBShare. It takes this one result and is cleared,
		// so the next result does not reach an older share dialog. The result is still passed to
		// the platform and to FaceBookCenter either way.
		if( callbackManager != null ) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
			callbackManager = null;
		}
		
		GarnetixPlatform.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
		
		FaceBookCenter.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * "code" is the ordinal of the check result, so Lua must follow the declaration order of
	 * GoogleObbUtil.checkObbResult: the first constant sends 0, the second 1, and so on.
	 */
	protected void processObbState(GoogleObbUtil.checkObbResult result) {
		try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("sdkType", CHECK_OBB);
            jsonObj.put("code", result.ordinal());

            handleToGLThread(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Starts the platform's requestFast login. If init has not set the activity, nothing is
	 * requested and Lua gets no reply.
	 */
	protected void sdkLogin() {
        Log.d(TAG, "sdkLogin() Start");
        if (this.mActivity != null) {
		// Success is handled on the looper behind the handler field; cancel and failure reply
		// straight from the SDK callback thread. handleToGLThread moves all three to the GL
		// thread.
		GarnetixPlatform.getInstance( mActivity ).getUserManager().requestFast(this.mActivity, new UserLoginHandler() {
				@Override
				public void onLoginSuccess(final User user) {
                   // The reply is sent before the extra data is read. If that is not JSON, the
                   // JSONException leaves hasBindEmail as it was; a missing "email_binding" reads
                   // false.
                   handler.post(new Runnable() {
					@Override
					public void run() {
						JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("sdkType", LOGIN);
                            jsonObj.put("code", LOGIN_SUC);
                            jsonObj.put("uid", user.getUserId());
                            jsonObj.put("token", user.getToken());
                            jsonObj.put("name", user.getDisplayName());
                            handleToGLThread(jsonObj);
                            if( !clickSwitch )
                            	clickSwitch = true;
                            JSONObject extObj = new JSONObject(user.getExtraData());
                            hasBindEmail = extObj.optBoolean("email_binding");
                            Log.d( TAG, "email_binding " +  hasBindEmail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
					}
                   });
				}

				@Override
				public void onUserCancel() {
					// Cancel and failure replies carry only sdkType and code, with no uid, token
					// or name.
					Log.d(TAG, "onUserCancel!");
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("sdkType", LOGIN);
                        jsonObj.put("code", LOGIN_CANCEL);
                        handleToGLThread(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}

				@Override
				public void onLoginFailed() {
					Log.d(TAG, "onLoginFailed!");
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("sdkType", LOGIN);
                        jsonObj.put("code", LOGIN_FAILED);
                        handleToGLThread(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			});
        }
	}
	
	/**
	 * Reads the product IDs from the "productList" string array. If that key is missing or holds
	 * something else, the exception is logged and Lua gets no reply.
	 */
	protected void checkProduct(JSONObject value) {
		Log.d(TAG, "checkProduct() Start");
		try {
			JSONArray jsonArray = value.getJSONArray("productList");
			final ArrayList<String> moreSkus = new ArrayList<String>();
			for(int i = 0; i < jsonArray.length(); i++) {
				moreSkus.add(jsonArray.getString(i));
			}
			// The lookup starts on a new background thread, and the result callback builds the
			// reply from there.
			new Thread() {
				@Override
                public void run() {
					GarnetixPlatform.getInstance( mActivity ).getPaymentManager().getSkuDetails(moreSkus, new GooglePaymentManagerImpl.SkuDetailsCallbackListener() {
						@Override
						public void skuDetailsCallbackFailure() {
						}

						@Override
						public void skuDetailsCallbackSucess(BillingResult result, List<ProductDetails> productDetailsList) {
							JSONObject jsonObj = new JSONObject();
                            try {
                                // A null list gives a PAY_ERR reply. An empty list still gives
                                // PAY_SUC with an empty "productList".
                                if( productDetailsList != null ) {
                                    jsonObj.put( "sdkType", PAY_PRODUCT_GET );
                                    jsonObj.put( "code", PAY_SUC);
                                    
                                    JSONArray jsonArray = new JSONArray();
                                    // The array goes into the reply before it is filled; org.json
                                    // stores the reference, so the entries added in the loop
                                    // appear in the sent JSON.
                                    jsonObj.put("productList", jsonArray);
                                    for (ProductDetails skuDetail : productDetailsList) {
                                        Log.d(TAG, "sku detail===>" + jsonObj.toString());
                                        JSONObject json = new JSONObject();

                                        json.put("productID", skuDetail.getProductId());
                                        // Each product needs one-time purchase offer details, as
                                        // asked for with ProductType.INAPP; requireNonNull throws
                                        // when a product lacks them.
                                        json.put("price", Objects.requireNonNull(skuDetail.getOneTimePurchaseOfferDetails()).getFormattedPrice());
                                        json.put("currency", skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                        // Price in micros as given by Play Billing, for example
                                        // 4.99 becomes 4990000, next to the formatted display
                                        // price.
                                        json.put("amount", skuDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                        jsonArray.put(json);
                                    }
                                } else {
                                    Log.d( TAG, "checkProduct() list is null!");
									jsonObj.put( "sdkType", PAY_PRODUCT_GET );
									jsonObj.put( "code", PAY_ERR);
                                }
								handleToGLThread(jsonObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
						}
					}, BillingClient.ProductType.INAPP);
				}
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns [currency, symbol] when both keys are present. If either key is missing, the
	 * JSONException comes before any add, so the list is empty and sdkPay treats it as a failure.
	 */
	private ArrayList<String> parserJson(String json) {
		ArrayList<String> moneyList = new ArrayList<String>();
		try {
			JSONObject jsonObj = new JSONObject( json );
			String currency = (String) jsonObj.get("currency");
			String symbol = (String) jsonObj.get("symbol");
			moneyList.add(currency);
			moneyList.add(symbol);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return moneyList;
	}
	
	/**
	 * Builds the platform payment request: the product ID fills both the ID and the name, and
	 * count becomes the game coin amount.
	 */
	private void payRequest(String productID, String currency, String price, int count, String serverId, String userName, String userID, String extend) {
		PaymentManager.PaymentRequest payRequest = new PaymentManager.PaymentRequest();
		payRequest.setProductId( productID );
		payRequest.setProductName( productID );
		// The price string is parsed here, for example "4.99" becomes 4.99f; a non-numeric price
		// throws NumberFormatException before any request is made.
		payRequest.setAmount(Float.parseFloat( price ));
		payRequest.setGameCoinAmount(count);
		payRequest.setCurrency(currency);
		payRequest.setServerId(serverId);
		payRequest.setGameUsername(userName);
		payRequest.setGameUserId(userID);
		payRequest.setGameExtra(extend);
		
		// Success is only logged here; cancel replies PAY_CAN, and failure, an unavailable token
		// and server errors all reply PAY_ERR.
		GarnetixPlatform.getInstance(mActivity).getPaymentManager().requestPay( mActivity, payRequest, new PaymentHandler(){
			@Override
			public void onPaymentSuccess( PaymentEvent payEvent )
			{
				Log.d( TAG, "onPaymentSuccess!" );
			}
			@Override
			public void onUserCancel()
			{
				Log.d( TAG, "onUserCancel!" );
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("sdkType", PAY);
                    jsonObj.put("code", PAY_CAN);
                    handleToGLThread(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
			@Override
			public void onPaymentFailed()
			{
				Log.d( TAG, "onPaymentFailed!" );
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("sdkType", PAY);
                    jsonObj.put("code", PAY_ERR);
                    handleToGLThread(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
			// Sends no reply to Lua.
			@Override
			public void onTPPFinish() {}
			@Override
			public void onUserTokenUnavailable() {
				Log.d( TAG, "onUserTokenUnavailable!" );
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("sdkType", PAY);
                    jsonObj.put("code", PAY_ERR);
                    handleToGLThread(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
			@Override
			public void onServerError() {
				Log.d( TAG, "onServerError!" );
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("sdkType", PAY);
                    jsonObj.put("code", PAY_ERR);
                    handleToGLThread(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
		});
	}
	
	/**
	 * All seven keys are required. If any is missing, the exception is logged before the platform
	 * is called and Lua gets no reply.
	 */
	protected void sdkPay(JSONObject args) {
        Log.d(TAG, "sdkPay() Start");
        try {
			final String extend = args.getString("APP_EXT");
			final String productID = args.getString("PRODUCT_ID");
			final String price = args.getString("PRICE");
			final int count = args.getInt("COUNT");
			final String serverId = args.getString("APP_SERVER_ID");
			final String gameUserName = args.getString("APP_USER_NAME");
			final String gameUserID = args.getString("APP_USER_UID");
			
			// Fetches the additional data first, because it supplies the currency that payRequest
			// needs; the purchase starts only from getAdditionalSuccess.
			GarnetixPlatform.getInstance( mActivity ).getAdditionalManager().requestAdditional( mActivity, new AdditionalHandler(){
				@Override
				public void onCancel(){
					Log.d( TAG, "onCancel!" );
			        JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("sdkType", PAY);
                        jsonObj.put("code", PAY_CAN);
                        handleToGLThread(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
				@Override
				public void getAdditionalSuccess(String data){
					// parserJson returns an empty list on bad data, which is answered as a
					// failure. The additional data must carry "currency" and "symbol".
					ArrayList<String> moneyList = parserJson(data);
					if (moneyList.isEmpty()) {
						getAdditionalFailed();
						return;
					}
					// Index 0 is the currency from parserJson; the symbol at index 1 is not passed
					// on.
					String currency = moneyList.get(0);
					payRequest(productID, currency, price, count, serverId, gameUserName, gameUserID, extend);
				}
				@Override
				public void getAdditionalFailed(){
					Log.d( TAG, "getAdditionalFailed!" );
			        JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("sdkType", PAY);
                        jsonObj.put("code", PAY_ERR);
                        handleToGLThread(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
		});

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Asks the platform to switch accounts. Results arrive as LOGIN replies, so Lua handles a
	 * switch like a fresh login.
	 */
	protected void sdkSwitchUser() {
		Log.d(TAG, "sdkSwitch() Start");
		if (this.mActivity != null) {
			GarnetixPlatform.getInstance(mActivity).getUserManager().requestSwitchUser(this.mActivity, new SwitchUserHandler() {
				
				@Override
				public void onUserCancel() {
					Log.d( TAG, "onUserCancel!" );
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("sdkType", LOGIN);
                        jsonObj.put("code", LOGIN_CANCEL);
                        handleToGLThread(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
				
				@Override
				public void onOldUserLogout(User user) {
					 // The old user's logout restarts the game and clears clickSwitch before the
					 // new login reply arrives.
					 Cocos2dxHelper.callRestartGame();
					 clickSwitch = false;
				}
				
				@Override
				public void onNewUserLogin(final User user) {
					// Built the same way as the success reply in sdkLogin, including the refresh
					// of hasBindEmail from the new user's extra data.
					handler.post(new Runnable() {
						@Override
						public void run() {
							JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("sdkType", LOGIN);
                                jsonObj.put("code", LOGIN_SUC);
                                jsonObj.put("uid", user.getUserId());
                                jsonObj.put("token", user.getToken());
                                jsonObj.put("name", user.getDisplayName());
                                handleToGLThread(jsonObj);
                                if( !clickSwitch )
                                	clickSwitch = true;
                                JSONObject extObj = new JSONObject(user.getExtraData());
                                hasBindEmail = extObj.optBoolean("email_binding");
                                Log.d( TAG, "email_binding " +  hasBindEmail);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
						}
                   });
				}
				
				@Override
				public void onLoginFailed() {
			        Log.d( TAG, "onLoginFailed!" );
			        JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("sdkType", LOGIN);
                        jsonObj.put("code", LOGIN_FAILED);
                        handleToGLThread(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			}, false);
			// Set as soon as the request is made, without waiting for any callback.
			clickSwitch = true;
		}
	}
	
	/**
	 * Binds the game-side server, name and user ID to the platform user. Keys "region", "name" and
	 * "uid" are all required; if one is missing, the exception is logged and nothing is bound.
	 */
	protected void setUserInfo(JSONObject args) {
		try {
			String serverId = args.getString("region");
			String userName = args.getString("name");
			String userId = args.getString("uid");
			
			UserManager.GameUserInfo gameUserInfo = new UserManager.GameUserInfo().setServerId(serverId).setUsername(userName).setUserId(userId);
			GarnetixPlatform.getInstance(mActivity).getUserManager().bindGameUserInfo( gameUserInfo );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sets up FaceBookCenter, then the platform with an asynchronous completion callback, then the
	 * account-deletion handler; it does nothing if init has not set the activity.
	 */
	public void initSDK() {
		if( mActivity != null ) {
	        FaceBookCenter.getInstance().init(mActivity, mActivity);
	        
			GarnetixPlatform.init(mActivity, new GarnetixPlatform.PlatformInitCompleteCallback() {
				@Override
				public void onPlatformInitComplete(int errorCode) {
					// A nonzero error code is only logged, and Lua is not told. On success,
					// automatic exception catching is turned on from the main looper.
					if (errorCode != 0) {
						// 初始化异常提示
						Log.e("MainActivity", "GarnetixSDK Init Failed!");
					}else{
						 Handler mainHandler = new Handler(Looper.getMainLooper());

						 mainHandler.post(new Runnable() {
				             @Override
				             public void run() {
				            	 GarnetixPlatform.getInstance(mActivity).getExceptionManager().enableAutoCatchException();
				            	 Log.e("MainActivity", "GarnetixSDK Init Success!");
				             }
				         });
					}
				}
			});
			
			// Registers the deletion flow handlers: agreeing opens DeletedAccountActivity, and a
			// completed deletion restarts the game. A failure does nothing.
			GarnetixPlatform.getInstance(mActivity).getUserManager().deleteAccountAgree(this.mActivity, new DeletedAccountHandler() {
				@Override
				public void onAgree() {
					Intent intent = new Intent( mActivity, DeletedAccountActivity.class );
					mActivity.startActivity(intent);
				}
				
				@Override
				public void DeletedSuccess() {
					Log.e( TAG, "GarnetixSDK Account Deleted Success!");
					Cocos2dxHelper.callRestartGame();
				}
				
				@Override
				public void DeletedFailed() {
					
				}
			});
		}
	}
	
	/**
	 * Callback for checkPermissions, which receives one checkPermissions status.
	 */
	public interface CheckPermissionsListener
    {
        void checkResult( checkPermissions status );
    }
	
	/**
	 * Status values passed to CheckPermissionsListener; checkPermissions sends only SUCCESFUL.
	 */
	public enum checkPermissions
    {
        START_CHECK,
        SENCOND_CHECK,
        FAILED,
        SUCCESFUL,
    }
	
	  /**
	   * A no-argument Handler binds to the looper of the thread that constructs this instance; the
	   * login, switch and upgrade success replies are posted through it.
	   */
	  private Handler handler = new Handler();

	    /**
	     * Parallel arrays: each permission pairs with the notice name at the same index.
	     */
	    String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, };
	    String[] permissionNotices = { "WRITE_EXTERNAL_STORAGE", };
	    CheckPermissionsListener checkListener = null;
	    checkPermissions checkStatus = checkPermissions.START_CHECK;
	    
	    /**
	     * Below API 23 the listener gets SUCCESFUL at once. On API 23 or later only the activity
	     * is stored.
	     */
	    public void checkPermissions( Activity act, CheckPermissionsListener listener ) {
	        checkListener = listener;
	        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
	            mCheckAct = act;
	        }
	        else{
	            checkListener.checkResult( checkPermissions.SUCCESFUL );
	        }
	    }
	    
	    /**
	     * Acts only when "staticType" is present and equal to STATISTIC_TUTORIAL, which reports a
	     * completed tutorial; other subtypes are ignored and no reply is sent.
	     */
	    protected void processStatistic(JSONObject args) {
			if( args.has( "staticType" ) ) {
				try {
					int type = args.getInt("staticType");
					if( type == STATISTIC_TUTORIAL) { //完成新手引导
						Log.d( TAG, "completedTutorialTrack!" );
						GarnetixPlatform.getInstance( mActivity ).getAdditionalManager().completedTutorial(mActivity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	    
	    /**
	     * Created in sdkFBShare and consumed once in onActivityResult.
	     */
	    private CallbackManager callbackManager = null;
	    
	    /**
	     * Opens the deletion agreement screen; this method sends no reply to Lua.
	     */
	    protected void deleteAccount() {
	    	Intent intent = new Intent(mActivity, DeletedAccountAgreementActivity.class);
	        mActivity.startActivity(intent);
	    }
	    
	    /**
	     * Shares the "link" URL through a share dialog. A new callbackManager is made first, so
	     * onActivityResult can route this dialog's result. Only success replies to Lua, with code
	     * 0; cancel and error are only logged.
	     */
	    protected void sdkFBShare( JSONObject args) {
	        Log.d(TAG, "sdkFBShare() Start");
	        
	        try {
	            String link = args.getString("link");
	            ShareDialog shareDialog = new ShareDialog(mActivity);
	            
	            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
	            callbackManager = CallbackManager.Factory.create();
	            // 回调
	            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    //分享成功
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d(TAG, "FacebookCallback() onSuccess");
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("sdkType", SDK_FB_SHARE);
                            jsonObj.put("code", 0);
                            handleToGLThread(jsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    //分享取消
                    @Override
                    public void onCancel() {
                        Log.d(TAG, "FacebookCallback onCancel");
                    }
                    //分享异常
                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "FacebookCallback onError");
                    }
                });
	            shareDialog.show(content);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    /**
	     * Sends a Facebook invite. Both "caption" and "message" keys must exist, though an empty
	     * caption is not set on the request. The outcome is only logged, and Lua gets no reply.
	     */
	    protected void sdkFBInvite( JSONObject args) {
	        Log.d(TAG, "sdkFBInvite() Start");

	        try {
	        	String caption = args.getString("caption");
	        	String message = args.getString("message");
	        	InviteManager.InviteRequest request = new InviteManager.InviteRequest();
	        	if (caption != null && !caption.equals("")) {
	        		request.setCaption(caption);
	        	}
	        	request.setMessage(message);
	        	GarnetixPlatform.getInstance(mActivity).getInviteManager().requestInvite(mActivity, "Facebook", request , new InviteHandler() {
	        		@Override
	        		public void onUserCancel() {
	        			Log.e("", "取消邀请");
	        		}
	        		@Override
	        		public void onInviteSuccess(String rewardsContent) {
	        			Log.e("", "邀请成功");
	        		}
	        		@Override
	        		public void onInviteFailed() {
	        			Log.e("", "邀请失败");
	        		}
	        	});
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Upgrades the current account through the platform. Only success replies to Lua, with
	     * SDK_BIND_ACCOUNT and code 0, posted through the handler; cancel and failure are only
	     * logged.
	     */
	    protected void sdkBindingAccount() {
	        Log.d(TAG, "sdkBindingAccount() Start");
	        GarnetixPlatform.getInstance(mActivity).getUserManager().requestUpgrade(mActivity, new UserUpgradeHandler() {
				@Override
				public void onUpgradeSuccess( User user ) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "sdkBindingAccount() Suc!");
							JSONObject jsonObj = new JSONObject();
			                try {
			                    jsonObj.put("sdkType", SDK_BIND_ACCOUNT);
			                    jsonObj.put("code", 0);
			                    handleToGLThread(jsonObj);
			                } catch (JSONException e) {
			                    e.printStackTrace();
			                }
						}
                   });
				}

				@Override
				public void onUserCancel() {
					Log.d(TAG, "sdkBindingAccount() onUserCancel!");
				}

				@Override
				public void onUpgradeFailed() {
					Log.d(TAG, "sdkBindingAccount() onUpgradeFailed!");
				}
			});
	    }
	    
	    
	    /**
	     * Replies at once from the cached flag: code 0 if bound, 1 if not. Before any login the
	     * flag is false, so the reply is 1.
	     */
	    protected void sdkCheckBindingEmail(){
	    	Log.d(TAG, "sdkCheckBindingEmail()");
	    	JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("sdkType", SDK_CHECK_BIND_EMAIL);
                if(hasBindEmail){
                	Log.d(TAG, "sdkCheckBindingEmail() hasBind!");
                    jsonObj.put("code", 0);
                }else{
                    jsonObj.put("code", 1);
                }
                handleToGLThread(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
	    }
	    
	    /**
	     * Starts email binding. Success sets hasBindEmail, so later checks reply 0, and it sends
	     * SDK_BIND_EMAIL with code 0; failure and cancel are only logged.
	     */
	    protected void sdkBindEmail(){
	    	Log.d(TAG, "sdkBindEmail()");
	    	GarnetixPlatform.getInstance(mActivity).getUserManager().bindEmail(mActivity,new BindEmailHandler(){
	    		@Override
	    		public void onSuccess(String email){
	    			Log.d(TAG, "EmailBind Success!!");
	    			hasBindEmail=true;
	    			JSONObject jsonObj = new JSONObject();
	                try {
	                    jsonObj.put("sdkType", SDK_BIND_EMAIL);
	                    jsonObj.put("code", 0);
	                    handleToGLThread(jsonObj);
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	    		}
	    		
	    		@Override
	    		public void onFailed(){
	    			Log.d(TAG, "EmailBind Failed!!");
	    		}
	    		
	    		@Override
	    		public void onCancel(){
	    			Log.d(TAG, "EmailBind Cancel!!");
	    		}
	    	});
	    }
	
	
	/**
	 * Runs on the UI thread through handleToMainThread. INIT, LOGINOUT, CHECK_PAY and unknown
	 * types do nothing, so Lua gets no reply for them.
	 */
	public void processMessage(int sdkType, JSONObject obj){
		Log.d( TAG, "processMessage sdkType:" +  sdkType);
		switch (sdkType) {
		case INIT:
			break;
		case LOGIN:
			sdkLogin();
			break;
		case PAY:
			sdkPay( obj );
			break;
		case SWITCH:
			sdkSwitchUser();
			break;
		case STATISTIC:
			processStatistic(obj);
			break;
		case PAY_PRODUCT_GET:
			checkProduct( obj );
			break;
		case CHECK_OBB:
			// The result comes back through the listener set in init, not from this call.
			GoogleObbUtil.getInstance().checkObb();
			break;
		case DELETE_ACCOUNT:
			deleteAccount();
			break;
		
		case SDK_FB_SHARE:
			sdkFBShare( obj );
			
			break;
			
		case SDK_FB_INVITE:
			sdkFBInvite( obj );
			
			break;
			
		case SDK_BIND_ACCOUNT:
			sdkBindingAccount();
			break;
		case SDK_CHECK_BIND_EMAIL:
			sdkCheckBindingEmail();
			break;
		case SDK_BIND_EMAIL:
			sdkBindEmail();
			break;
		case REPORT_USER:
		{
			setUserInfo(obj);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Moves a Lua request onto the UI thread. It is dropped if init has not set the activity.
	 */
	public void handleToMainThread(int sdkType , final JSONObject obj) {
		if( mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processMessage( sdkType, obj);
			}
	    	});
		}
	}

	/**
	 * Sends a reply to Lua on the GL thread. It is dropped if the activity is not set, or if no
	 * callback handle has been given yet (mCallBack is 0).
	 */
	public void handleToGLThread(final JSONObject obj) {
		if( mActivity != null ) {
			mActivity.runOnGLThread( new Runnable() {
				@Override
				public void run() {
					if ( mCallBack != 0 ) {
						String res = obj.toString();
						Log.i(TAG, "messageToLua:" + res);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString( mCallBack, res);
                    }
		    	}
			});
		}
	}
	
	/**
	 * Static entry called from Lua. The callback is stored only after the message parses as JSON,
	 * and a message without "type" still replaces the callback. For example, {"type":1} runs
	 * sdkLogin on the UI thread, and its reply later reaches this callback.
	 */
	public static void messageByLua( int callBack, String message)
    {
        Log.i(TAG, "messageByLua:" + message);
        SDKManager instance = getInstance();
        try {
            JSONObject obj = new JSONObject( message );
            instance.setLuaCallBack(callBack);
            if (obj.has( "type" )) {
                int sdkType = obj.getInt("type");
                instance.handleToMainThread(sdkType,obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	 
}
