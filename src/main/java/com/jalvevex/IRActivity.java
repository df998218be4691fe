/*
 * Runs an infrared remote screen: on start it locks the screen orientation, reads the saved remote
 * name and vibration setting, loads that remote's JSON button codes and picks a transmitter by API
 * level. Each button click looks up the clicked view's tag in the loaded remote and sends the
 * code, through ConsumerIrManager on KitKat and later or through SamsungIRComm before that. While
 * it sends, it lights an LED image and may vibrate for 500 ms. The first click with a network
 * connection also opens the interstitial ad screen. The options menu lists bundled and external
 * remotes and the vibration choice, and it saves each selection to shared preferences.
 */
package com.jalvevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.ConsumerIrManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalvevex.ircomm.IIRComm;
import com.jalvevex.ircomm.SamsungIRComm;
import com.jalvevex.utils.AboutDialog;
import com.jalvevex.utils.Utils;

import java.io.File;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class IRActivity extends Activity {
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String yPREFERENCES = "yPrefs";
    public static final String zPREFERENCES = "zPrefs";
    /**
     * Preference key for the title of the selected remote, which is also the name passed to
     * loadCurrentRemote.
     */
    public static final String Name = "currentremote";
    public static final String Frun = "FirstRun";
    /**
     * Preference key for vibration, stored as the string "true" or "false" rather than a boolean.
     */
    public static final String Vibe = "Vibrator";
    public String whttag;
    public String whtclick;
    public String VibE;
    public String currentremote;
    public Vibrator vibrator;
    public ImageView irled;
    public Button menub;
    public TextView remotetext;
    public int VIB_OFF = -2; // menu ids apart from the remotes (0 up) and submenus (0)
    public int VIB_ON = -1;
    /**
     * Stays 0 until an ad screen is launched or instance state is saved; it is not kept in the
     * bundle, so a recreated activity starts again at 0.
     */
    public int adsstatus =0;
    /**
     * Set only on KitKat and later; older devices use irComm instead.
     */
    ConsumerIrManager mCIR;
    /**
     * Static and set to the latest created instance in onCreate, so getContext returns that
     * activity even after it finishes.
     */
    private static Context mContext;
    private static IIRComm irComm; // pre-KitKat transmitter
    private static boolean toggle;          //flipped on every send

    private static final int VIB_MENU = 776; /* menu group ids */
    private static final int REMOTES_MENU_GROUP = 777;
    /**
     * Parsed button map for the selected remote, keyed by view tag; separate from the
     * currentremote name string.
     */
    JSONObject currentRemote = null;
    SharedPreferences sharedpreferences;
    SharedPreferences vsharedpreferences;
    SparseArray<String> irData;
    SharedPreferences firstrunpreferences;
    String defaultRemote;
    public static Context getContext() {
    	return IRActivity.mContext;
    	 }
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
        setTheme(android.R.style.Theme_DeviceDefault);
    	}
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int rotation = display.getRotation();
        // lock the orientation to the current one
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
        
        	if (width > height){
        		if (rotation == Surface.ROTATION_0){
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		}else{
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        		}
        	}else{
        		if (rotation == Surface.ROTATION_0){
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		}else{
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        		}
        	}
        	
        
        } else {
            // Here rotation is 90 or 270. A wider screen locks landscape at 90 and reverse
            // landscape at 270; a taller one is treated the other way, with 90 locking reverse
            // portrait and 270 locking portrait.
            if (width > height) {
            	if (rotation == Surface.ROTATION_90){
            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            	}else{
            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            	}
            } else {
            	if (rotation == Surface.ROTATION_90){
            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            	}else{
            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            	}
            }
        }
         irled = findViewById(R.id.irled);
        remotetext=  findViewById(R.id.remoteText);
        menub = findViewById(R.id.menub);

        
        AdView adview = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !ViewConfiguration.get(this).hasPermanentMenuKey())) {
            menub.setVisibility(View.VISIBLE); 
        }else{
        	 menub.setVisibility(View.VISIBLE);
        	      	
        }
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        vsharedpreferences = getSharedPreferences(yPREFERENCES, Context.MODE_PRIVATE);
        // Reads the same preferences file as vsharedpreferences, so the first-run flag and the
        // vibration setting are stored together.
        firstrunpreferences = getSharedPreferences(yPREFERENCES, Context.MODE_PRIVATE);

        if (vsharedpreferences.contains(Vibe))
        {
            VibE = vsharedpreferences.getString(Vibe, "true");

        }
        if (sharedpreferences.contains(Name))
        {
            currentremote = sharedpreferences.getString(Name, "");

        }
        // Chooses the transmit path once; irSend4Kitkat and sendIRCode each depend on the object
        // created in their own branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        mCIR = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE); 
        }else{
        	irComm = new SamsungIRComm();

        }
        mContext = this;
        // With no saved remote, the name from the string resource is used both as the label and as
        // the remote to load.
        if (currentremote == null) {
            defaultRemote = getResources().getString(R.string.mlremote);

            currentremote = getResources().getString(R.string.mlremote);
        } else {

            defaultRemote = currentremote;
        }
        try {
            remotetext.setText(currentremote);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Always null on a fresh instance, because the field starts null, so the remote is loaded
        // on every onCreate.
        if (currentRemote == null) {
            loadCurrentRemote(defaultRemote);
        }

        // The dialog keeps appearing on later launches until Agree stores the flag; closing it any
        // other way writes nothing.
        if (!firstrunpreferences.contains(Frun))
        {
            firstrun();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle cache){
        // Marks the ad as already shown, so onclick does not launch another ad screen in this
        // instance after state is saved, for example when the ad activity covers this one.
        adsstatus =1;
    	super.onSaveInstanceState(cache);
    	}

    private void doExit(){
                finish();
            }
    
    private void firstrun() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
       
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                finish(); return;
            }
        });
        builder.setPositiveButton("Agree.!", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // apply writes asynchronously; the flag only needs to exist, since onCreate checks
                // contains, not the value.
                SharedPreferences.Editor editor = firstrunpreferences.edit();
                editor.putString(Frun, "true");
                editor.apply();          
            }
        });
        builder.setMessage("This Application Limited & Magiclight Type Remote Free with advertising Support.\n" +
                "Except Magiclight Profile all other remote profiles for only TEST and not FREE ,even OFF or more button disabled,if you " +
                "want without advertisement and all button unlocked ,better GUI,Widget you have to buy PRO version," +
                " Advertisement screen a smaller banner on bottom" +
                " and for each session onetime full screen advertisement coming with first remote button pressed. " +
                "IF your RGB bulb or APP not works then you have non compatible RGB LED and this is not our fault," +
                " for this reason please don't give ONE STAR, and even DO NOT BLAME ABOUT ADS or for PRO version limitation .. " +
                "if you DO NOT AGREE this, never use, immediately press EXIT and UNINSTALL .!!! ");

        builder.setTitle("MagicLight Remote & Read Carefully");
        builder.show();
    }
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back finishes the activity, and the key is still passed to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            doExit();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills the submenu with every asset under "codes", then with every file in the external
     * "remotes" folder, and shows underscores as spaces. The item titles are later used as remote
     * names.
     */
    private void loadAllRemotes(SubMenu subMenu) {

        try {
            String[] filenames = getAssets().list("codes");

            int i = 0;
            for (i=0; i <filenames.length; i++) {
                String itemText = filenames[i].replace("_", " ");
                //noinspection ResourceType
                final MenuItem item = subMenu.add(REMOTES_MENU_GROUP, i, i, itemText);
                if (itemText.equals(defaultRemote)) {
                    item.setChecked(true);
                }
            }

            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(path + "/remotes");
            if (file.exists()) {
                String[] fileNames = file.list();
                if (fileNames != null) {
                    for (int j = 0; j < fileNames.length; j++)  {
                        // After the first loop i equals the asset count, so external ids skip one
                        // value; with 3 assets, ids are 0 to 2 and the external files get 4, 5 and
                        // so on.
                        int index = j + i + 1;
                        String itemText = fileNames[j].replace("_", " ");
                        //noinspection ResourceType
                        final MenuItem item = subMenu.add(REMOTES_MENU_GROUP, index, index, itemText);
                        if (itemText.equals(defaultRemote)) {
                            item.setChecked(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadCurrentRemote(String name) {

        try {
            // The returned object must hold a nested object under the same name; on any failure
            // currentRemote and the title keep their previous values.
            JSONObject jrc = Utils.getJSONObjectFromFile(name);
            currentRemote = jrc.getJSONObject(name);
            setTitle(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
  private boolean isNetworkAvailable() {
      ConnectivityManager connectivityManager 
           = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
    
    public void showad(){
    	Intent i = new Intent(IRActivity.this, adsh.class);  
        startActivityForResult(i, AD_REQUEST);}


    static final int AD_REQUEST = 1;  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AD_REQUEST) {
            if (resultCode == RESULT_OK) {  
            	 String result=data.getStringExtra("result");
            } 
        }
    }  
    
    private Runnable mStopFeedback = new Runnable()
    {
        @Override
        public void run() {
            irled.setVisibility(View.INVISIBLE);
            vibrator.cancel();
        }
    };
    
    public void onclick(View v) {
    	
        whtclick = v.getTag().toString();
    	// Only the first click, with adsstatus 0 and an active network, opens the ad screen; the
    	// code is still sent for that click.
    	if(adsstatus == 0 && isNetworkAvailable()){
    		
    	showad();adsstatus =1;}
        // Repeated from index 0, this pattern means wait 100 ms and then vibrate 20 ms, looping
        // until mStopFeedback or the catch block cancels it.
        long[] pattern = {
                100, 20
        };
        irled.setVisibility(View.VISIBLE);
        if (VibE == null){
            VibE="true";

        }
        // Assigned before the Runnable posted below runs, because mStopFeedback calls cancel on
        // this field.
        vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if(VibE.equals("true")) {
            vibrator.vibrate(pattern, 0);
        }
        
        Handler h = new Handler();
        // After 500 ms the LED is hidden and vibration stops, even if sending has already
        // finished.
        h.postDelayed(mStopFeedback, 500);


        if(currentremote.equals("MagicLight Remote")) {

        }

        // The menu button shares this handler and is told apart by its tag "menub".
        if (whtclick.equals("menub")){
        	openOptionsMenu();

        }  else {
        	
        try{
        	String code;
        	// Throws if the tag is not a key of the current remote or no remote loaded; the catch
        	// then stops the feedback at once.
        	code = currentRemote.getString(v.getTag().toString());
        	
        	 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){                //KitKat routine, else default transmit

             	irSend4Kitkat(code);
             	  
             }
             else{
            	 
            	 sendIRCode(code);
             }
          
           
               } catch(Exception e) {
                   e.printStackTrace();
                   vibrator.cancel();
                   irled.setVisibility(View.INVISIBLE);
               }
        }

}
    @SuppressLint("NewApi")
	private void irSend4Kitkat(String strCode) {  //transmit through ConsumerIrManager (API 19+)

    
      // Codes that start with "0000 " are converted first; the result must be comma-separated,
      // with the frequency first and durations after it.
      if (strCode.startsWith("0000 "))
          strCode = Utils.convertToHexStringToIntString(strCode);
      Log.d("", strCode);
      if (strCode != null) {
         String[] values = strCode.split(",");
         // The first value is the frequency, so the pattern has one fewer entry than the values.
         int pattern[] = new int[values.length - 1];
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
         for (int i = 0; i < pattern.length; i++) {
             // Each duration is multiplied and then truncated, for example "38000,100,50" gives
             // frequency 38000 and the pattern [2627, 1313].
             pattern[i]=(int) (Integer.parseInt(values[i+1])*26.27272727272727);
           }
         }  
         else{//  values are passed unscaled below Lollipop
             for (int i = 0; i < pattern.length; i++) {  			
     		    		 
     		     pattern[i] = Integer.parseInt(values[i+1]);
     		   }   
         }
         
         int frequency = Integer.parseInt(values[0]);
         mCIR.transmit(frequency, pattern);
     }
 }
    
    public void optionsClick(View v) {
        openOptionsMenu();
    }
    /**
     * Static, and relies on the static irComm that onCreate creates only below KitKat.
     */
    public static void sendIRCode(String strCode) {  //Default transmit Method for Pre-kitkat

        if (strCode != null) {
            if (strCode.startsWith("0000 ")) {
                strCode = Utils.convertToHexStringToIntString(strCode);
            }
            irComm.sendIRCode(strCode);
            toggle = !toggle;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);

        // The remotes submenu is rebuilt each time the menu is created, with the saved default
        // checked.
        SubMenu subMenu = menu.addSubMenu(R.string.choseremote);
        loadAllRemotes(subMenu);
        subMenu.setGroupCheckable(REMOTES_MENU_GROUP, true, true);

        SubMenu submenuvibrator = menu.addSubMenu(R.string.Vibrator);
        submenuvibrator.add(VIB_MENU,VIB_ON,0,R.string.onoff);
        submenuvibrator.add(VIB_MENU,VIB_OFF,1,R.string.offon);
        // Both groups are exclusive, so checking one item clears its sibling.
        submenuvibrator.setGroupCheckable(VIB_MENU, true, true);
    
        // If VibE was never saved and no click has set it, equals throws and the exception is
        // caught, so no vibration item is checked.
        try {
            if (VibE.equals("true") ){
                MenuItem vib_on = menu.findItem(VIB_ON);
                vib_on.setChecked(true);
            }
            if (VibE.equals("false")){
                MenuItem vib_off= menu.findItem(VIB_OFF);
                vib_off.setChecked(true);
            }
        }catch (Exception e) {
        	
            e.printStackTrace();
        }

   return true;}
    
    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {  //handles the option menu items
       
    	if (item.getGroupId() == VIB_MENU){
        	// Items are matched by whether their title text contains "ON" or "OFF", so this
        	// depends on the wording of the onoff and offon strings.
        	if (item.toString().contains("ON"))
        	{
        		item.setChecked(true);
                SharedPreferences.Editor editor = vsharedpreferences.edit();
                editor.putString(Vibe, "true");
                editor.commit();
                VibE = "true";
        	}
            if (item.toString().contains("OFF"))
            {
            	item.setChecked(true);
                SharedPreferences.Editor editor = vsharedpreferences.edit();
                editor.putString(Vibe, "false");
                editor.commit();
                VibE = "false";
            }

            // commit writes synchronously, and VibE is updated so the next click uses the new
            // setting without reading preferences again.
            return true;
        }

        if (item.getGroupId() == REMOTES_MENU_GROUP) {
            item.setChecked(true);

            SharedPreferences.Editor editor = sharedpreferences.edit();

            editor.putString(Name, item.getTitle().toString());
            editor.commit();
            loadCurrentRemote(item.getTitle().toString());
            // Reads back the title just committed, so the label shows exactly what was stored.
            currentremote = sharedpreferences.getString(Name, "");
            remotetext.setText(currentremote);

            return true;
        }

        switch (item.getItemId()) {
        
        case R.id.Exit:
        // Kills the app process, so the lines after it do not run.
        android.os.Process.killProcess(android.os.Process.myPid());

        System.exit(0);
        case R.id.about:
            AboutDialog dialog = new AboutDialog(this);
            dialog.setTitle("  USHCOMIR");
            dialog.show();

            return super.onOptionsItemSelected(item);
            
        
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
