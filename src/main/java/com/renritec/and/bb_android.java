/*
 * Hosts an Egret game engine inside an Activity and bridges it to the SFOnlineHelper SDK for
 * login, payment, role reporting and exit. onCreate starts the SDK and registers this Activity as
 * login listener, then initEgret either builds engine options and starts the engine at once, or
 * shows a loading layout and hands off to HotUpdate; runGameAfterHotUpdate finishes startup later
 * with a local update path. Game script reaches Java through named runtime interfaces carrying
 * pipe-delimited strings, and Java answers through callEgretInterface. Options and interfaces must
 * be set before game_engine_init, and every lifecycle callback is forwarded to the engine and the
 * SDK.
 */
package com.renritec.and;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.File;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONObject;

/**
 * Implements the SDK login listener so that the SDK delivers login results to onLoginSuccess and
 * onLoginFailed once onCreate has registered it.
 */
public class bb_android extends Activity implements
		SFOnlineLoginListener {

    /**
     * Directory under the app's private files dir that becomes the engine's egretRoot.
     */
    private static final String EGRET_ROOT = "egret";
    /**
     * Loader value for any setLoaderUrl mode other than 1 or 2.
     */
    private static final String EGRET_PUBLISH_ZIP = "game_code_3.zip";
    protected static final String TAG = "bb_android403yh";

    private String egretRoot;
    private String gameId;
    private String loaderUrl;
    private String updateUrl;
    private String tempOrderId;
    /**
     * Only when true are the custom surface view and camera/audio plugin options added.
     */
    private boolean bUsingPlugin = false;
    private EgretGameEngine gameEngine;

    /**
     * Callback type handed to setRuntimeInterface; each callback receives the raw string that game
     * script sends under that name.
     */
    private interface IRuntimeInterface {
        public void callback(final String sValue);
    }

    private boolean engineInited = false;
    private HotUpdate hotUpdate = null;
    /**
     * While false, initEgret starts the engine directly instead of running HotUpdate.
     */
    private static boolean UseCustomHotUpdate = false;

	private boolean isLogin=false;
    /*
     * server url
     */
    private String serverUrl="http://api.game.example/admin/api.php";

    private String jsonUrl="https://cdn.game.example/dwl/android/bb.json?v=";

    private int platformId = 9;
    
    /**
     * Reads the current egretRoot, gameId, loaderUrl and updateUrl, so setLoaderUrl or
     * runGameAfterHotUpdate must fill those in before this map is built and passed to
     * game_engine_set_options.
     */
    private HashMap<String, Object> getGameOptions() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("egret.runtime.egretRoot", egretRoot);
        options.put("egret.runtime.gameId", gameId);
        options.put("egret.runtime.loaderUrl", loaderUrl);
        options.put("egret.runtime.updateUrl", updateUrl);

        // 打开自定义surfaceview
        if(bUsingPlugin){
            options.put("egret.runtime.gl2jniview", "true");
            options.put("egret.runtime.pluginconfiguration",
                    "{'plugins':[{'name':'androidca','class':'org.egret.egretframeworknative.CameraAudio','types':'jar,so'}]}");
        }

        // Custom keys travel with the runtime keys so the game receives the server url and
        // platform number.
        options.put("bbServerUrl", serverUrl);
        options.put("bbPlatform", platformId);

        return options;
    }

    private void initEgret() {
        // Window features must be requested before any content view is set, which holds because
        // onCreate calls this before any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        egretRoot = new File(this.getFilesDir(), EGRET_ROOT).getAbsolutePath();
        gameId = "local";
        gameEngine = new EgretGameEngine();

        if (!UseCustomHotUpdate) {
            setLoaderUrl(1);
            gameEngine.game_engine_set_options(getGameOptions());
            gameEngine.game_engine_set_loading_view(new GameLoadingView(this));
            setInterfaces();
            // Init runs only after options, loading view and runtime interfaces are in place.
            gameEngine.game_engine_init(this);
            engineInited = true;
            setContentView(gameEngine.game_engine_get_view());
        } else {
            // 显示自定义的loading页面
            setContentView(R.layout.loading_view);

            // 若使用热更新流程， 启动热更新服务
            hotUpdate = new HotUpdate(this, gameId);
            hotUpdate.doLoadGame();

            // Load 进度条
            ProgressBar bar = this.findViewById(R.id.bar);
            // The progress bar is looked up from the loading layout set above and handed to
            // HotUpdate.
            hotUpdate.setProgressBar(bar);
        }
    }

    private void setInterfaces() {
        gameEngine.setRuntimeInterface("logout", new IRuntimeInterface() {

            @Override
            public void callback(String sValue) {
            	// Logout passes an empty string as its second argument; the game's value is
            	// ignored.
            	SFOnlineHelper.logout(bb_android.this,"");
            }
        });

        gameEngine.setRuntimeInterface("quitGame", new IRuntimeInterface() {

            @Override
            public void callback(String sValue) {
                // The engine is stopped before the Activity finishes.
                gameEngine.game_engine_onStop();
                finish();
            }
        });
    	
        gameEngine.setRuntimeInterface("platformLogin", new IRuntimeInterface() {

            @Override
            public void callback(final String sValue) {
				SFOnlineHelper.login(bb_android.this,"");
            }
        });
        
        gameEngine.setRuntimeInterface("platformPay", new IRuntimeInterface() {

            @Override
            public void callback(final String sValue) {
                // Expects at least five pipe-separated fields; the pipe is escaped because split
                // takes a regex. For "o1|a|b|Gem|6" the order id is "o1", splits[3] is "Gem" and
                // the amount is 6*100=600. Fewer fields or a non-integer fifth field throws here,
                // and nothing catches it.
                String[] splits=sValue.split("\\|");
                int amount=Integer.valueOf(splits[4])*100;
                String orderId=splits[0];
                // The result callbacks are empty, so payment outcomes are not sent back to the
                // game.
                SFOnlineHelper.pay(bb_android.this, amount, orderId, 1, splits[3], "",new SFOnlinePayResultListener(){
				
					@Override
					public void onSuccess(String arg0) {
					}
				
					@Override
					public void onOderNo(String arg0) {
					}
					
					@Override
					public void onFailed(String arg0) {
					}
				});
            }
        });
        
        gameEngine.setRuntimeInterface("submitInfo", new IRuntimeInterface() {

            @Override
            public void callback(final String sValue) {
            	try {
            		// Needs at least eleven fields, with the action code at index 10; index 6 is
            		// never read. Any parse or JSON error is caught below and logged with the raw
            		// string.
            		String[] split=sValue.split("\\|");
            		String roleAction=split[10];

            		JSONObject jsonObject = new JSONObject();
					jsonObject.put("roleId", split[0]);//ID
					jsonObject.put("roleName", split[2]);//name
					jsonObject.put("roleLevel", split[1]);//等级
					jsonObject.put("zoneId",split[3]);//区服id
					jsonObject.put("zoneName",split[4]);//区服名称
					jsonObject.put("balance", split[5]);//余额
					jsonObject.put("vip", split[7]);//vip
					// The party name is always the same fixed text.
					jsonObject.put("partyName", "无帮派");//帮派名称
					jsonObject.put("roleCTime", split[8]);
					jsonObject.put("roleLevelMTime", split[9]);//角色等级升级时间
					
            		// Actions a, b and c send createrole, levelup and enterServer with the same
            		// JSON, each followed by setRoleData with id, name, level, zone id and zone
            		// name; d or any other code sends nothing.
            		if(roleAction.equals("a")){
            			SFOnlineHelper.setData(bb_android.this, "createrole",jsonObject.toString());
            			SFOnlineHelper.setRoleData(bb_android.this, split[0],split[2],split[1],split[3],split[4]);
            		}else if(roleAction.equals("b")){
            			SFOnlineHelper.setData(bb_android.this, "levelup", jsonObject.toString());
            			SFOnlineHelper.setRoleData(bb_android.this, split[0],split[2],split[1],split[3],split[4]);
            		}else if(roleAction.equals("c")){
            			SFOnlineHelper.setData(bb_android.this, "enterServer", jsonObject.toString());
                    	SFOnlineHelper.setRoleData(bb_android.this, split[0],split[2],split[1],split[3],split[4]);
            		}else if(roleAction.equals("d")){
            			//退出操作在这里不做处理
            		}
            		
				} catch (Exception e) {
					Log.e(TAG, "submitInfo failed: " + sValue, e);
				}
            }
        });
    }

    /**
     * Mode 1 loads from the remote json, mode 2 leaves both urls empty, and any other mode uses
     * the bundled zip name.
     */
    private void setLoaderUrl(int mode) {
        switch (mode) {
            case 1: // in server zip
                // Appends a random number such as 0.4182 after "v=", so each launch requests a
                // distinct url.
                loaderUrl =jsonUrl+Math.random();
                updateUrl = "";
                break;

            case 2: // 在更新json内指定更新包的位置
                loaderUrl = "";
                updateUrl = "";
                break;
            default:
                // 在loding的时候获取更新文件， 此时更新文件存储在本地了
                loaderUrl = EGRET_PUBLISH_ZIP;
                updateUrl = "";
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is started and the listener registered before initEgret, so login results can
        // reach this Activity once the game asks to log in.
        SFOnlineHelper.onCreate(this); 
        SFOnlineHelper.setLoginListener(this, this);
        
        // Keeps the screen on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initEgret();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SFOnlineHelper.onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
	        // The back key is routed to the SDK exit flow and is not passed to super.onKeyDown.
	        SFOnlineHelper.exit(this,
	            new SFOnlineExitListener() {
	                @Override
	                public void onNoExiterProvide() {
	                	//不提供游戏内退出框
	                	gameEngine.callEgretInterface("applicationBack", "");
	                }
	
	                @Override
	                public void onSDKExit(boolean isExit) {
	                    // 调用SDK退出接口
	                    if (isExit) {
	                    	
	                        // 游戏退出逻辑：

	                        gameEngine.game_engine_onStop();

	                        // 结束游戏
	                        bb_android.this.finish();
	                        // Killing the process after finish ends the whole app, not just this
	                        // Activity.
	                        android.os.Process.killProcess(android.os.Process
	                                .myPid());
	                    }
	                }
	                
	            }
	        );
	        result=false;
			break;

		default:
			result=super.onKeyDown(keyCode, event);
			break;
		}
        return result;
    }

    @Override
    public void onLoginFailed(String arg0, Object arg1) {
        Toast.makeText(this, "账户登陆失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess(SFOnlineUser user, Object arg1) {
        String product=user.getProductCode();
        String channelId=user.getChannelId();
        String userId=user.getChannelUserId();
        String token=user.getToken();
        
        // Sends product, channel, user id and token joined by pipes, in that order.
        this.gameEngine.callEgretInterface("platformLoginSuccess", product+"|"+channelId+"|"+userId+"|"+token);
    }

    @Override
    public void onLogout(Object arg0) {
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The engine pauses before the SDK; onResume resumes them in the same order.
        gameEngine.game_engine_onPause();
        SFOnlineHelper.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameEngine.game_engine_onResume();
        SFOnlineHelper.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SFOnlineHelper.onStop(this);
    }

    /**
     * Repeats the direct start path but with an empty loaderUrl and the given file as updateUrl;
     * no custom loading view is set here, and setting the engine view replaces the loading layout.
     */
    public void runGameAfterHotUpdate(String filePath) {
        loaderUrl = "";
        updateUrl = filePath;

        gameEngine.game_engine_set_options(getGameOptions());
        setInterfaces();
        gameEngine.game_engine_init(this);
        engineInited = true;

        // 设置显示游戏，自定义的loading就会被删除
        setContentView(gameEngine.game_engine_get_view());
    }
}
