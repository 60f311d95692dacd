package vallalor.fortune.number;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Cycles a four-digit display through three states. Idle (running and finished both false) shows
 * random digits until the button is pressed. Running plays the generation phases and ignores taps.
 * Finished holds the lucky number until the next tap returns to idle.
 */
public class Dgenerator extends Activity {
	//fields used in this activity
	TextView numberText;
	SharedPreferences preferences;
	Timer timer=new Timer();
	boolean running=false;//Tells whether the generator is running or not
	boolean finished=false;//Is the generation finished or not
	/**
	 * Up to five streams may play at once on the music stream.
	 */
	SoundPool soundPool=new SoundPool(5,AudioManager.STREAM_MUSIC, 0);
	SparseIntArray soundIds=new SparseIntArray();//the sound id of each raw resource loaded so far
	/**
	 * Read once when the class loads. It is used as the prefix of string resource names such as
	 * language+"_f1".
	 */
	static String language=Locale.getDefault().getLanguage();
	String firstHint="Press to generate your lucky number";//The first title that appears
	String resultText="Your lucky number is";//The title that appears when user presses a button to generate number
	String againText="Press again to generate your lucky number";//The title that appears when the task is finished
	private StartAppAd startAppAd = new StartAppAd(this);
	String errorMessage="Unable to launch Google play";//error message shown when the market can't be opened
	int counter;//just a counter
	int luckyNumber=0;//the lucky number that we want to show
	private boolean connected = false;
	private boolean rated;//Tells whether this application is rated before or not
/**
 * checks the connectivity of the user device
 */
	private void checkNetworkState(){
		// connected becomes true whenever an active network is reported, whatever its state. It
		// decides whether a tap on the rate button is remembered.
		ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo=cm.getActiveNetworkInfo();
		if(netInfo==null){
			connected=false;
		}
		else{
			connected=true;
		}
	}
/**
 * rates the application in google play
 */
	public void openRatingPage() {
			//Open the market page of this application
	    	Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getPackageName()));
	 	   try{startActivity(intent);
	 	   }
	 	   catch(ActivityNotFoundException e)
	 	   {
	 		   // Opening the store failed, so "rated" is stored false and the rating prompt
	 		   // appears again on the next launch.
	 		   SharedPreferences.Editor editor=preferences.edit();
				editor.putBoolean("rated", false);
				editor.commit();
	 		   Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	 	   }}
    
  /**
   * Plays a sound from this application through the soundPool
   * @param rawSound we pass the rawResource we want to be played (in our cases R.raw.pg & R.raw.triplepg)
   */
   
    public void playSound(int rawSound){
    	int soundId=soundIds.get(rawSound);
    	if(soundId==0){
    	//we need to load the given sound once; the load listener set in onCreate plays it, since a
    	//sample still loading does not play
    	soundIds.put(rawSound,soundPool.load(getBaseContext(),rawSound,1));
    	return;
    	}
    	//we need to play the given sound
       	soundPool.play(soundId, 1, 1, 0, 0, 1);
    }
    /**
     * Starts a timer changing the values in given intervals of time
     * @param delay how much time needed to pass between every change in the TextView (generator) in ms
     * @param phaseStart fast phase started by the button
     * @param phaseTwo slower phase following phaseStart
     * @param phaseThree phase that picks the lucky number
     * @param phaseFour phase that blinks the lucky number and finishes
     */
   public void startTimer(int delay,boolean phaseStart,boolean phaseTwo,boolean phaseThree,boolean phaseFour){
    	//Reset the counter
	Dgenerator.this.counter=0;
    
    // Phases and their ticks: start takes 9 ticks of 50 ms, two takes 5 of 100 ms, three takes 4
    // of 500 ms, and four takes 5 of 500 ms. Each hand-off schedules with no initial delay, so the
    // next phase's first tick runs at once. With all flags false the task shows random digits
    // forever and never touches counter. The task runs on the timer's own thread, so all view work
    // is posted to the UI thread.
    timer.scheduleAtFixedRate(new TimerTask() {
		  public void run() {
		//Running on ui means, running it in the main thread of the application (to use the GUI)
		  runOnUiThread(new Runnable()//Everything related to the animation should be inserted in this runnable (use GUI thread)
		  {
		   
		   @Override
		   public void run() {
		  
		      //Create a random object to create number for the moment only digit is changing
			   Random random = new Random();
			   TextView textView=findViewById(R.id.textView1);
		        
		      // Phase three stores every pick in luckyNumber, and the last pick before phase four
		      // is the result. nextInt(10000) gives 0 to 9999, and "0000" pads it, e.g. 7 shows as
		      // "0007".
		      if(phaseThree) {
		      //We set the lucky number that we need to show in this block
		      	
		      	luckyNumber=random.nextInt(10000);
		      	//we show now the lucky number
		      	textView.setText(new DecimalFormat("0000").format(luckyNumber));
		      	
		      }else if(!phaseFour){
		      //This block controls the first phases by simply showing random numbers
		      	textView.setText(new DecimalFormat("0000").format(random.nextInt(10000)));
		      	
		      }
		      //we check now in which phase we are and what action we need to do depending on the state of the counter
		      if(phaseStart)//first phase here we need to follow a specific procedure
		      {
		      	
		      	
		      	if(counter!=8){counter++;}
		      	else{
		      		//We need to cancel the timer and create another one for the second phase
		      		timer.cancel();//The timer task no longer exist
		      		// A cancelled Timer rejects new tasks, so a fresh one is needed before
		      		// startTimer schedules the next phase. Cancelling from inside the task still
		      		// lets the current run finish.
		      		timer=new Timer();//Now the timer is recreated but is not started yet
		      		//Resetting the counter (useful in the other phases)
			          	        counter=0;
			          	    //We recreate the timer and edit sleep time for the second phase
				    	startTimer(100,false,true,false,false);	
				    	Log.i("2", "Cat");
		      	}
		      }else if(phaseTwo){
		      	
		      	if(counter==4){
		      		
		      		timer.cancel();//The timer task no longer exist
		      		// Same hand-off as above: cancel, new Timer, then phase three at 500 ms.
		      		timer=new Timer();//Now the timer is recreated but is not started yet
		      		//Resetting the counter (useful in the other phases)
			          	        counter=0;
			          	    //We recreate the timer and edit sleep time for the third phase
				    	startTimer(500,false,false,true,false);	
				    	Log.i("3", "Cat");
			        	}
		      	else{counter++;}
		        }else if(phaseThree){
		        	if(counter==3){
		        		timer.cancel();//The timer task no longer exist
			          	        timer=new Timer();//Now the timer is recreated but is not started yet
			          	      // startTimer already zeroes counter, so the reset below it has the
			          	      // same effect as one placed before it.
			          	      startTimer(500,false,false,false,true);
			          	    
			          	  //Resetting the counter (useful in the other phases)
			          	        counter=0;
		        	}else{
		        		counter++;
		        	}
		        }
		      else if(phaseFour)
		      {
		      	//Checking if the lucky number has blinked 4 times
		      	if(counter==4){
		      		timer.cancel();//Stopping the loop
		          	        counter=0;//Resetting the counter to zero
		          	      //Logging the lucky number that we want to show
		    	        Log.i("4", String.valueOf(luckyNumber));
		    	        // With running cleared and finished set, the next tap on the button
		    	        // restarts the idle display.
		    	        running=false;//The process is no longer running 
		    	        finished=true;//End of the process
		    	        //Now we are changing the title of the dgenerator
		    	         numberText=findViewById(R.id.textView2);
		    	         numberText.setText(againText);
		    	
		      	}else{
		      		// The sound starts on the first blink only.
		      		if(counter==0){playSound(R.raw.triplepg);}
			          	        counter++;
			          	        //Finally we make the lucky number blink between yellow and transparent
			          	        if(textView.getCurrentTextColor()==Color.TRANSPARENT)
			          	        {textView.setTextColor((getResources().getColor(R.color.yellow)));
			          	        textView.setText(new DecimalFormat("0000").format(luckyNumber));}
			          	        else{
			          	        	// The check above tests for the colour set here, so
			          	        	// each tick flips the number between yellow and transparent.
			          	        	textView.setTextColor(Color.TRANSPARENT);
			          	        	textView.setText(new DecimalFormat("0000").format(luckyNumber));
			          	        }}}
		   }});
		  }
		    }, 0, delay);
    
    }
   
    
    
    
    /**
     * getIdentifier returns 0 for a missing name, and getString then throws
     * Resources.NotFoundException. Fields set before the failure keep their new values, and
     * onCreate then reloads all four from "en".
     */
    public void loadStrings(String language){
    	int id;
    	id=getResources().getIdentifier(language+"_f1","string",getPackageName());
    	firstHint=getResources().getString(id);
    	id=getResources().getIdentifier(language+"_f2","string",getPackageName());
    	resultText=getResources().getString(id);
    	id=getResources().getIdentifier(language+"_f3","string",getPackageName());
    	againText=getResources().getString(id);
    	id=getResources().getIdentifier(language+"_gl","string",getPackageName());
    	errorMessage=getResources().getString(id);
    }

    @Override
	public void onBackPressed() {
    	
    	this.checkNetworkState();
    	if(!rated){
    		
    		// Shown while "rated" was false at launch. Both buttons finish the activity.
    		final Dialog rateE = new Dialog(this);
    		// to style the dialog and other appearances
    		rateE.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			// in the next line we indicate the layout file used for our dialog
    		rateE.setContentView(R.layout.eratu);

    		// #AA000000 is ARGB, meaning black at alpha 170 of 255, which dims the screen behind
    		// the dialog.
    		rateE.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA000000")));
    		// Outside touches and default back handling do not close the dialog; the key listener
    		// below handles back.
    		rateE.setCancelable(false);
    		
    		rateE.setOnKeyListener(new Dialog.OnKeyListener() {

    		    @Override
    		    public boolean onKey(DialogInterface dialog, int keyCode,
    		            KeyEvent event) {
    		        // Back always dismisses the dialog and leaves the activity open.
    		        if (keyCode == KeyEvent.KEYCODE_BACK) {
    	        		Random random = new Random();
    	   		 int rand =random.nextInt(100);
    	   		 if (rand < 30){
    	   		 dialog.dismiss();
    	   		
    	   		 }
    	   		 else { dialog.dismiss(); }
    		        }
    		        // Returning true consumes every key while the dialog is shown, not only back.
    		        return true;
    		    }
    		});
    		
    		String text ;
    		try{
    			// Falls back to the English text when the locale has no "_rateexit" string.
    			text=getResources().getString(getResources().getIdentifier(language+"_rateexit","string",getPackageName()));
    		}catch(Exception error){
    			text=getResources().getString(getResources().getIdentifier("en_rateexit","string",getPackageName()));
    		}
    		final TextView texto = rateE.findViewById(R.id.textrt);

    		texto.setText(text);
    		texto.setGravity(Gravity.CENTER);
    		rateE.setOnDismissListener(new OnDismissListener() {
    			

    			@Override
    			public void onDismiss(DialogInterface dialog) {
    			
    				
    			}
    		});

    	
    		
    		
    		Button yes = rateE.findViewById(R.id.rtys);
    		Button no = rateE.findViewById(R.id.rtno);
    		
    			yes.setOnClickListener(new Button.OnClickListener() {
    				@Override
    				public void onClick(View view){
    					// The choice is stored only if a network was active when back was pressed.
    					// openRatingPage stores false again if the store cannot be opened.
    					if(connected){
    					SharedPreferences.Editor editor=preferences.edit();
    					editor.putBoolean("rated", true);
    					editor.commit();
    					}
    					openRatingPage();
    					
    					Dgenerator.this.finish();
    				}
    			});
    			no.setOnClickListener(new Button.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					
    					Dgenerator.this.finish();		
    				}
    			});
    		
    		rateE.show();
    		
    	
    	}else{super.onBackPressed();	         
        		Random random = new Random();
        		 int rand =random.nextInt(100);
        		 if (rand < 50){
        			
        		 
        	}}
	}
    
    
    //The construction of the activity here comes the fun
	@Override protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
     StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true)   ;
         startAppAd.loadAd();
        setContentView(R.layout.activity_dgenerator);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
        	@Override
        	public void onLoadComplete(SoundPool pool, int soundId, int status) {
        		pool.play(soundId, 1, 1, 0, 0, 1);
        	}
        });
       
       
        this.checkNetworkState();
        
        
        //The next lines will try to load preferences from the "Inner" Shared preferences container
		preferences=getSharedPreferences("Inner", Context.MODE_PRIVATE);
		// Read once here, so a later change to the preference takes effect only on the next
		// launch.
		rated=preferences.getBoolean("rated",false);
		
		
		// Locked to portrait so rotating the device does not recreate the activity mid-animation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // lock the orientation
		
		//shows the first hint, "press to generate"
		
		 numberText=findViewById(R.id.textView2);
		 
		 //Now let's begin loading the strings based on the locale language
		 try{loadStrings(language);}
	         catch(Exception error){loadStrings("en");}
	         numberText.setText(getResources().getString(R.string.en_f1));
	         //set initial lucky number
	         numberText = findViewById(R.id.textView1);
             numberText.setText("2811");
             
             

		
       counter=0;//reset counter
       finished=false;//the generation is not finished yet!
       //And finally create and start the timer in the first phase
       timer=new Timer();
       // Idle phase: random digits every 50 ms until the button is pressed.
       startTimer(50,false,false,false,false);

    }
  
    @Override protected void onDestroy() {
        super.onDestroy();
    }
    @Override public void onPause() {
        super.onPause();
    }
    @Override public void onResume() {
        super.onResume();
    }
   

      
       
/**
 * The method executed in the onClick attribute of the main button in the layout
 * @param view that used to access the layout of the activity
 */
   
         public void stop(View view){   
        	
        	
        		//If it's not finished yet!
                if(!finished){
                	//we need to check if it's not running yet
                	if(!running)
                	{//it's running now!
                		// Reached only from idle. Taps during the generation phases change
                		// nothing.
                		running=true;
                		//reset again the counter for next phase
                		counter=0;
                		
                		// Stops the idle timer and replaces it, since a cancelled Timer cannot
                		// schedule again.
                		timer.cancel();//The timer task no longer exist
                		timer=new Timer();//Now the timer is recreated but is not started yet
                		startTimer(50,true,false,false,false);
                		Log.i("1", "Cat");
                		playSound(R.raw.pg);
                        
                        //Adjusting the text displayed for the generator
                        numberText=findViewById(R.id.textView2);
                        numberText.setText(resultText);
		        		
                	}}//if condition
                else{
                	//else if it's finished
                	//we initialize again both timer and counter
                	counter=0;//counter is reset
                	finished=false;//finished no longer true it's false now!
                	 // The phase-four timer is already cancelled, so a new Timer is required
                	 // before restarting the idle display.
                	 timer=new Timer();
                	//start a new timer with its new task in the first phase
                	 startTimer(50,false,false,false,false);
                	
                }
                        
         }
         
       
   
  

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) { 
     boolean toReturn;
     // Back is consumed here without calling super, so this exit dialog, shown after an ad, stands
     // in for the default back handling.
     if (keyCode == KeyEvent.KEYCODE_BACK) {
	//Creates an alert dialog
	       startAppAd.showAd();
    	Builder builder = new AlertDialog.Builder(this);
    	builder.setCancelable(false);
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
    	builder.setTitle("Exit");
    	builder.setMessage("Do you want to exit the application?");
    	builder.setPositiveButton("Yes", new OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	            dialog.dismiss();
    	            //calls the method for exiting the application
    	            exit();
    	        }
    	    });
    	builder.setNegativeButton("No", new OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	            dialog.dismiss();
    	            startAppAd.loadAd();
    	        }
    	    });
    	AlertDialog alert = builder.create();
    	alert.show();
        toReturn = true;
      } 
      else {
          toReturn = super.onKeyDown(keyCode, event);
      }
      return toReturn;
}
/**
 * Quits the application by finishing this activity
 */
 private void exit(){
	this.finish();
}
}
