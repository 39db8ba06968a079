/*
 * Runs a native game library inside an Android activity and exposes Android services to that code,
 * with results returned through the native notify methods. The services are a Bluetooth link that
 * carries touch positions, photo capture or gallery pick into acquired.tmp, and resizing that file
 * into resized.png. It also provides working-file helpers, localized strings and image sharing.
 * For Bluetooth, enableBluetooth may defer to onActivityResult and notifyBluetoothEnabled; then
 * startBluetoothListen or startBluetoothConnect spawns a thread that, on connection, publishes
 * m_socket and m_connectionThread and calls notifyConnectSucceeded. After that, sendTouchPos and
 * the peer's ConnectedThread exchange float pairs. For images, takePhoto or findPhoto ends in
 * onActivityResult and notifyImageAcquired, after which processPhoto reports through
 * notifyImageProcessed.
 */
package org.brarira.funnyfists;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Holds the Bluetooth connection state and the image-request state for one running game; the
 * static s_activityInstance points at the most recently created instance.
 */
public class funnyfists extends Cocos2dxActivity {

	//for bluetooth
	private static final int ACTIVITY_ENABLE_BT = 1;
	
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell which flow
	 * finished: 1 is Bluetooth enable, 2 is gallery, 3 is camera.
	 */
	private static final int ACTIVITY_IMAGE_SELECT = 2;
	private static final int ACTIVITY_IMAGE_CAPTURE = 3;
	/**
	 * Failure codes for notifyImageAcquired, where success is 1; the camera and gallery codes
	 * reuse -1 and -2, so the receiver must know which flow it started.
	 */
	private static final int CAPTURE_WAS_CANCELED = -1;
	private static final int CAPTURED_FILE_WAS_NOT_FOUND = -2;
	private static final int GALLERY_SELECTION_WAS_CANCELED = -1;
	private static final int GALLERY_SELECTED_IMAGE_WAS_NOT_RETURNED = -2;
	private static final int GALLERY_SELECTED_IMAGE_COULD_NOT_BE_COPIED = -3;	
    

	 /**
	  * Set in onCreate; the toast runnables use it as their Context, so they only work after
	  * onCreate has run.
	  */
	 public static Cocos2dxActivity s_activityInstance = null;
	 
	 /**
	  * Created in onCreate, so it posts to the thread that ran onCreate; checkShare and
	  * checkCamera show their toasts through it whatever thread calls them.
	  */
	 Handler handler;
	 
     static {
         // Loads the native "game" library when the class is initialized, before any native notify
         // method can be reached.
         System.loadLibrary("game");
     }
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		  s_activityInstance = this;
        
		 // Sensor-driven landscape needs API level 9 or higher; older devices keep the default
		 // orientation.
		 if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
		 {
			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		 }
		 
		 this.handler = new Handler();

		 // Must be assigned before getLocalIPAddress or getGatewayIPAddress is called, because
		 // both dereference it.
		 this.wifii = (WifiManager) this.getSystemService(WIFI_SERVICE);

		Log.v("funnyfists","Did onCreate");
    }
    
    /**
     * Static, so the Looper.prepare attempt in getDefaultBluetoothAdapter happens once per class
     * load, not once per thread.
     */
    static boolean m_calledLooperAlready = false;
    
    public static Object getActivityInstance() {
    	return s_activityInstance;
    }
    
    WifiManager wifii;
    String getLocalIPAddress() {
		DhcpInfo d = wifii.getDhcpInfo();
		return Formatter.formatIpAddress(d.ipAddress);
    }
    

    String getGatewayIPAddress() {
		DhcpInfo d = wifii.getDhcpInfo();
		return Formatter.formatIpAddress(d.gateway);
    }
    
    
    /**
     * On its first use, prepares a Looper on the calling thread. Looper.prepare throws
     * RuntimeException if that thread already has one, for example the main thread, so the
     * exception is caught and printed. The flag is set either way, so later calls from any thread
     * skip the attempt.
     */
    BluetoothAdapter getDefaultBluetoothAdapter() {
    	
        if ( !m_calledLooperAlready ) {
            try {
                Looper.prepare();
            } catch ( RuntimeException ex ) {
                ex.printStackTrace();
            }
            m_calledLooperAlready =  true;
        }
        
        return BluetoothAdapter.getDefaultAdapter();
    }
    
    /**
     * Only checks that a Bluetooth adapter exists; whether it is switched on is left to
     * enableBluetooth.
     */
    public boolean checkBluetoothCapable() {
    	Log.v("funnyfists","checkBluetoothCapable");
    	BluetoothAdapter mBluetoothAdapter = getDefaultBluetoothAdapter();
    	if (mBluetoothAdapter == null) {
    		Log.v("funnyfists","Device does not support bluetooth");
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Returns true only if Bluetooth is already on. If it is off, this launches the system enable
     * prompt, returns false, and reports the outcome later through notifyBluetoothEnabled. With no
     * adapter it returns false and no callback follows.
     */
    public boolean enableBluetooth() {
    	Log.v("funnyfists","enableBluetooth");
    	
    	BluetoothAdapter mBluetoothAdapter = getDefaultBluetoothAdapter();
    	
    	if (mBluetoothAdapter == null) {
    		return false;
    	}
    	if (!mBluetoothAdapter.isEnabled()) {
    	    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    	    startActivityForResult(enableIntent, ACTIVITY_ENABLE_BT);		      
    	    return false;
    	} else {
			Log.v("funnyfists","enableBluetooth - done");
			return true;
		}
    }
	
	/**
	 * Server side of the link: listens on one RFCOMM service record, accepts the first peer, hands
	 * it to a ConnectedThread and stops listening.
	 */
	private class AcceptThread extends Thread 
	{
		private final BluetoothServerSocket mmServerSocket;
	
		public AcceptThread() {
			Log.v("funnyfists","AcceptThread constructor");
		    // Use a temporary object that is later assigned to mmServerSocket, 
		    // because mmServerSocket is final
		    BluetoothServerSocket tmp = null;
		    // The adapter is used directly, so this needs a device where checkBluetoothCapable
		    // returns true.
		    BluetoothAdapter mBluetoothAdapter = getDefaultBluetoothAdapter();
		    String NAME = "funnyfists";
			// Service name and UUID must match what ConnectThread uses on the other device, or the
			// client will not find this service record.
			UUID MY_UUID = UUID.fromString("71efaaa0-37b4-11e3-aa6e-0800200c9a66");
		    try {
		        // MY_UUID is the app's UUID string, also used by the client code
		        tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
		    } catch (IOException e) { }
		    // Stays null if listening failed; startBluetoothListen checks for that and then does
		    // not start the thread.
		    mmServerSocket = tmp;
		}

		public void run() {
			Log.v("funnyfists","AcceptThread.run");
			BluetoothSocket socket = null;
		    // Keep listening until exception occurs or a socket is returned
		    while (true) {
		        try {
		            // Blocks until a peer connects or the server socket is closed; closing it
		            // through cancel makes accept throw, which ends run without any notification.
		            socket = mmServerSocket.accept();
		        } catch (IOException e) {
		            return;
		        }
		        // If a connection was accepted
		        if (socket != null) {
		            // Do work to manage the connection (in a separate thread)
					Log.v("funnyfists","Socket connection accepted from "+socket.getRemoteDevice().toString());
					// Published in volatile fields so that sendTouchPos, running on another
					// thread, sees the new connection.
					m_socket = socket;
					m_connectionThread = new ConnectedThread(m_socket);
					m_connectionThread.start();
					
		            try {
						// Closing the listener after the first accept limits the game to one peer;
						// the accepted socket stays open.
						mmServerSocket.close();
					} catch (IOException e) {
					}
		            break;
		        }
		    }
		    // Called only after the reader thread has started, so touches can already arrive; the
		    // peer name passed on may be null.
		    notifyConnectSucceeded(m_socket.getRemoteDevice().getName());
		}

		/** Will cancel the listening socket, and cause the thread to finish */
		public void cancel() {
			Log.v("funnyfists","AcceptThread.cancel");
		    try {
		        mmServerSocket.close();
		    } catch (IOException e) { }
		}
	}   
	
	/**
	 * Written by the accept or connect thread and read by sendTouchPos. Both are null until a
	 * connection exists and are not reset when it ends.
	 */
	volatile BluetoothSocket m_socket = null;
	volatile ConnectedThread m_connectionThread = null;

	/**
	 * Client side of the link: opens an RFCOMM socket to one paired device and, on success, hands
	 * it to a ConnectedThread.
	 */
	private class ConnectThread extends Thread 
	{
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		public ConnectThread(BluetoothDevice device) {
			Log.v("funnyfists","ConnectThread constructor");
		    // Use a temporary object that is later assigned to mmSocket, 
		    // because mmSocket is final
		    BluetoothSocket tmp = null;
		    mmDevice = device;
			UUID MY_UUID = UUID.fromString("71efaaa0-37b4-11e3-aa6e-0800200c9a66");		    

		    // Get a BluetoothSocket to connect with the given BluetoothDevice
		    try {
		        // MY_UUID is the app's UUID string, also used by the server code
		        tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
		    } catch (IOException e) { }
		    mmSocket = tmp;
		}

		public void run() {
			Log.v("funnyfists","ConnectThread.run");
		    // Cancel discovery before connecting
		    BluetoothAdapter mBluetoothAdapter = getDefaultBluetoothAdapter();
		    // Discovery is stopped first because an ongoing device scan slows down or disturbs
		    // connect.
		    mBluetoothAdapter.cancelDiscovery();

		    try {
		        // Connect the device through the socket. This will block
		        // until it succeeds or throws an exception
		        mmSocket.connect();
		    } catch (IOException connectException) {
		        // Unable to connect; close the socket and get out
		        try {
		            mmSocket.close();
		        } catch (IOException closeException) { }
		        return;
		    }

		    // Do work to manage the connection (in a separate thread)
			Log.v("funnyfists","Connected to server OK "+mmSocket.getRemoteDevice().toString());
			
			// Same hand-off as the accept path: publish the socket, start the reader, then notify
			// native code.
			m_socket = mmSocket;
			m_connectionThread = new ConnectedThread(m_socket);
			m_connectionThread.start();				
			
			notifyConnectSucceeded(m_socket.getRemoteDevice().getName());
		}

		/** Will cancel an in-progress connection, and close the socket */
		public void cancel() {
			Log.v("funnyfists","ConnectThread cancel");
		    try {
		        mmSocket.close();
		    } catch (IOException e) { }
		}
	}	
	
	/**
	 * Owns the connected socket and its two data streams. run reads incoming touches on this
	 * thread, while writeTouchPos writes outgoing touches on the caller's thread.
	 */
	private class ConnectedThread extends Thread {
	    private final BluetoothSocket mmSocket;
	    private final DataInputStream mmInStream;
	    private final DataOutputStream mmOutStream;

	    public ConnectedThread(BluetoothSocket socket) {
			Log.v("funnyfists","ConnectedThread constructor");
	        mmSocket = socket;
	        DataInputStream tmpIn = null;
	        DataOutputStream tmpOut = null;
	
	        // Get the input and output streams, using temp objects because member streams are final
	        try {
	            // If getting either stream throws, both fields end up null or partly null; the
	            // exception is swallowed here.
	            tmpIn = new DataInputStream(socket.getInputStream());
	            tmpOut = new DataOutputStream(socket.getOutputStream());
	        } catch (IOException e) { }
	
	        mmInStream = tmpIn;
	        mmOutStream = tmpOut;
	    }
	
	    public void run() {
			Log.v("funnyfists","ConnectedThread.run");
	        // Keep listening to the InputStream while connected
	        while (true) {
	        	try {
					// Wire format: each touch is two big-endian 4-byte floats, x then y, so 8
					// bytes per touch, matching writeTouchPos. readFloat blocks until 4 bytes
					// arrive. End of stream or a closed socket throws IOException, which ends the
					// loop.
					float x = mmInStream.readFloat();
					float y = mmInStream.readFloat();
					notifyRemoteTouchPos(x,y);
				} catch (IOException e) {
					break;
				}
	        }
	        // Closes the socket once reading stops; m_connectionThread still refers to this thread
	        // afterwards.
	        cancel();
	    }
	
	    /**
	     * Write errors are swallowed, so sendTouchPos still returns true when the peer is gone.
	     */
	    public void writeTouchPos(float x, float y) {
	        try {
	        	mmOutStream.writeFloat(x);
	        	mmOutStream.writeFloat(y);
	        } catch (IOException e) { }
	    }
	    
	    public void cancel() {
			Log.v("funnyfists","ConnectedThread.cancel");
	        try {
	            mmSocket.close();
	        } catch (IOException e) { }
	    }
	}	
	
	/**
	 * Returns false only when the listening socket could not be created; a later connection is
	 * reported through notifyConnectSucceeded.
	 */
	public boolean startBluetoothListen() {
		Log.v("funnyfists","startBluetoothListen");
		
		AcceptThread t = new AcceptThread();
		if ( t.mmServerSocket == null )
			return false;
		t.start();
		
		return true;
	}
	
	public boolean startBluetoothConnect() {
		Log.v("funnyfists","startBluetoothConnect");
		
		BluetoothAdapter mBluetoothAdapter = getDefaultBluetoothAdapter();
		
		// Only already-bonded devices are considered, because no discovery runs; the peer must be
		// paired beforehand.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// If there are paired devices
		if (pairedDevices.size() > 0) {
		    // Loop through paired devices
		    for (BluetoothDevice device : pairedDevices) {
		        // Log the name and address
				Log.v("funnyfists","Paired device: "+device.getName()+"\n"+device.getAddress());
				
				// A device qualifies if its name is null or equals one of four fixed names. The
				// first qualifying device in the set's iteration order is used.
				boolean shouldConnect = false;		        
				if ( device.getName() == null )
					shouldConnect = true;
				else if ( device.getName().equals("Galaxy S2") )
					shouldConnect = true;
				else if ( device.getName().equals("Nexus 7") )
					shouldConnect = true;
				else if ( device.getName().equals("IS06") )
					shouldConnect = true;
				else if ( device.getName().equals("INFOBAR A01") )
					shouldConnect = true;
				
				if ( shouldConnect ) {
					Log.v("funnyfists","Connecting to: "+device.getName());
					ConnectThread t = new ConnectThread(device);	
					// Returns false if the RFCOMM socket could not be created; if no paired device
					// qualifies, the method still returns true and no attempt starts.
					if ( t.mmSocket == null )
						return false;
					t.start();
					// only connect to the first matching device
					break;
				}
		    }
		}
		
		
		return true;
	}
	
	/**
	 * False until some connection has been made. Because m_connectionThread is never cleared, it
	 * keeps returning true after the link drops.
	 */
	boolean sendTouchPos(float x, float y) {
		if ( m_connectionThread == null )
			return false;
		
		m_connectionThread.writeTouchPos(x,y);
		return true;
	}
    
    /**
     * Does not finish the activity: it starts the home screen in a new task, which sends the game
     * to the background, and always returns true.
     */
    public boolean doFinish() {
    	Log.v("funnyfists","Finishing activity");
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(startMain); 
        return true;
    }
    
	/**
	 * The flag change is posted to the UI thread, so this returns true before it takes effect.
	 * NoSuchMethodError covers Android versions without setSystemUiVisibility.
	 */
	public boolean dimNavBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					View decorView = getWindow().getDecorView().getRootView();
					int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
					decorView.setSystemUiVisibility(uiOptions);
				} catch (NoSuchMethodError ex) {
					// older Android, do nothing
				}
			}
		});
		return true;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; dst is created or overwritten.
	 * Try-with-resources closes both streams, and any IOException returns false, possibly leaving
	 * a partial dst.
	 */
	public boolean copyFile(File src, File dst) {
		try (InputStream in = new FileInputStream(src);
		     OutputStream out = new FileOutputStream(dst)) {
		
		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Takes ownership of in and closes it along with the output, whether the copy succeeds or
	 * fails.
	 */
	public boolean copyInputStreamToFile(InputStream in, File dst) {
		try (in; OutputStream out = new FileOutputStream(dst)) {
		
		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
    /**
     * Both paths are used as given, not resolved against the writable path as createWorkingFolder
     * and the delete helpers do.
     */
    public boolean copyWorkingFile(String from, String to) {
    	Log.v("funnyfists","Copying file: "+from+" -> "+to);
    	return copyFile(new File(from),new File(to));
    }
    
	/**
	 * Returns true if the folder already exists as a directory or mkdirs creates it. If a regular
	 * file already sits at that path, mkdirs fails and this returns false.
	 */
	public boolean createWorkingFolder(String folderName) {
		
		String fullpath = Cocos2dxHelper.getCocos2dxWritablePath()+"/"+folderName;
		
		boolean ok = true;	// doesn't need to be created, ok
		try {
			File directory = new File(fullpath);
			if (!directory.isDirectory()) {
				Log.v("funnyfists","Creating folder: "+fullpath);
				ok = directory.mkdirs();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			ok = false;
		}
		
		if (!ok) {
			Log.v("funnyfists","Could not create folder: "+fullpath);
		}
		return ok;
	}
	
	/**
	 * Scales first, then rotates, then flips, each step making a new bitmap. Transpose is treated
	 * as a 90-degree rotation plus a horizontal flip, and transverse as 270 degrees plus a
	 * horizontal flip.
	 */
	public Bitmap getScaledDownBitmap(Bitmap bm, int maxSize, int orientation) 
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		int largestDim = width > height ? width : height;
		
		Log.v("funnyfists","getScaledDownBitmap, orientation = "+orientation);
		
		// Only shrinks, never enlarges. Example: 3264x2448 with maxSize 1024 gives scale
		// 1024/3264, about 0.314, so the result is 1024x768; an 800x600 image gives scale 1.28 and
		// stays as it is.
		float scale = maxSize / (float)largestDim;
		if (scale < 1.0f) {

			Log.v("funnyfists","Scaling image from "+width+"x"+height+" by scale "+scale+", orientation = "+orientation);

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Filter false means nearest-neighbour sampling, which is faster but coarser than
			// filtered scaling.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
		}

	
		// Values with no rotation case, such as undefined or the two pure flips, still pass
		// through here with an identity matrix.
		if (orientation != ExifInterface.ORIENTATION_NORMAL ) {
			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_TRANSPOSE ) {
				matrix.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180 ) {
				matrix.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_TRANSVERSE ) {
				matrix.postRotate(270);
			}
			Log.v("funnyfists","Rotating image with orientation "+orientation);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
		}

		if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL || orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_TRANSVERSE ) {
			Matrix matrix = new Matrix();
			matrix.postScale(-1, 1);
			matrix.postTranslate(width, 0);
			Log.v("funnyfists","Flipping image with orientation "+orientation);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
		}			

		if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
			Matrix matrix = new Matrix();
			matrix.postScale(1, -1);
			matrix.postTranslate(0, height);
			Log.v("funnyfists","Flipping image with orientation "+orientation);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
		}
		
		return bm;
	}	

	
	/**
	 * Matches BRAND/PRODUCT/DEVICE joined with slashes exactly and case-sensitively against a
	 * fixed list.
	 */
	public boolean hasImageCaptureBug() {
		// list of known devices that have the bug
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");
		   
		return devices.contains(android.os.Build.BRAND + "/" +android.os.Build.PRODUCT + "/"+  android.os.Build.DEVICE);
	}


	/**
	 * File.createTempFile adds a unique middle part and needs a prefix of at least three
	 * characters, otherwise it throws IllegalArgumentException.
	 */
	private File createTemporaryFile(String part, String ext) throws Exception
	{
		Log.v("funnyfists","createTemporaryFile");
		String tempFileForImage = Cocos2dxHelper.getCocos2dxWritablePath();
		File tempDir= new File(tempFileForImage);
		Log.v("funnyfists","tempDir = "+tempDir);
		if(!tempDir.exists())
		{
			Log.v("funnyfists","creating tempDir");
			tempDir.mkdir();
		}
		return File.createTempFile(part, ext, tempDir);
	}

	/**
	 * Set by takePhoto and passed as EXTRA_OUTPUT, so the camera app writes the full-size image to
	 * that file.
	 */
	private Uri m_extraContentUri;
	/**
	 * The outcome arrives in onActivityResult under ACTIVITY_IMAGE_CAPTURE. If preparing the file
	 * fails, this returns without starting the camera and without notifying native code.
	 */
	public void takePhoto()
	{
		Log.v("funnyfists","takePhoto");

		try {
			// Delete previous file
			File outputFile = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "acquired.tmp");
			outputFile.delete();
			
			// Create an empty file to work in
			FileOutputStream fos = openFileOutput("acquired.tmp", Context.MODE_WORLD_WRITEABLE);
			fos.close();
			
			outputFile = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "acquired.tmp");
			m_extraContentUri = Uri.fromFile(outputFile);
		} catch (Exception e) {
			Log.v("funnyfists","Can't create file to take picture! " + e);
			return;
		}
		
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		Log.v("funnyfists","Extra content uri: "+ m_extraContentUri);
	
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_extraContentUri);
		this.startActivityForResult(cameraIntent, ACTIVITY_IMAGE_CAPTURE);
	}
	
	
	/**
	 * CATEGORY_OPENABLE limits results to content that openInputStream can read, which the gallery
	 * branch of onActivityResult relies on.
	 */
	public void findPhoto()
	{
		Log.v("funnyfists","findPhoto");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		this.startActivityForResult(intent, ACTIVITY_IMAGE_SELECT);
	}	
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)  {  

        // Each branch ends with exactly one notifyImageAcquired call; on success the result is 1
        // and the file is left for processPhoto.
        if (requestCode == ACTIVITY_IMAGE_CAPTURE) {
        	
        	Log.v("funnyfists","Image capture activity finished");
        	
        	int result = 0;

            if (resultCode != RESULT_OK)  
            {
            	Log.v("funnyfists","findPhoto activity finished result is not OK");  
            	result = CAPTURE_WAS_CANCELED;
            }
            else
            {
            	Log.v("funnyfists","Image capture activity RESULT_OK");
            	
				// getFileStreamPath resolves against the same private directory that
				// openFileOutput used in takePhoto.
				File outputFile = getContext().getFileStreamPath("acquired.tmp");
				// Only existence is checked here; whether the file holds a decodable image is
				// first seen in processPhoto.
				if ( !outputFile.exists() ) {
					Log.v("funnyfists","File not acquired: "+ outputFile.getAbsolutePath());
					result = CAPTURED_FILE_WAS_NOT_FOUND;
				} else {
					Log.v("funnyfists","File exists OK: "+ outputFile.getAbsolutePath());
					result = 1;
				}
            }
            
            notifyImageAcquired(result);

        } else if (requestCode == ACTIVITY_IMAGE_SELECT) {

        	Log.v("funnyfists","Image select activity finished");
        	
        	int result = 0;

            if (resultCode != RESULT_OK)  
            {
            	Log.v("funnyfists","Image select activity result is not OK");  
            	result = GALLERY_SELECTION_WAS_CANCELED;
            }
            else
            {
            	String[] filePathColumn = {MediaStore.Images.Media.DATA};

            	ContentResolver cr = getContentResolver();

            	if (requestCode == ACTIVITY_IMAGE_SELECT) {

            		Uri selectedImage = intent.getData();
            		
        			Log.v("funnyfists","Uri: "+selectedImage.toString());


        			try {
						// openInputStream can throw, for example on a missing file or denied
						// access; the catch maps every such failure to
						// GALLERY_SELECTED_IMAGE_COULD_NOT_BE_COPIED.
						InputStream inputStream = cr.openInputStream(selectedImage);
	        			if ( inputStream == null ) {
	        				result = GALLERY_SELECTED_IMAGE_WAS_NOT_RETURNED;
	        			} else {
        					// copy stream into a file in the internal data dir
	    					String filename = Cocos2dxHelper.getCocos2dxWritablePath()+"/acquired.tmp";
	    					if (!copyInputStreamToFile(inputStream, new File(filename))) {
		    					Log.v("funnyfists","Copy failed: "+selectedImage.toString()+" -> "+ filename);
		    					result = GALLERY_SELECTED_IMAGE_COULD_NOT_BE_COPIED;	    						
	    					} else {
		    					Log.v("funnyfists","Copy succeeded: "+selectedImage.toString()+" -> "+ filename);
		    					result = 1;
	    					}
	        			}
					} catch (Exception e) {
						Log.v("funnyfists","Could not open file: "+selectedImage.toString());
						e.printStackTrace();
						result = GALLERY_SELECTED_IMAGE_COULD_NOT_BE_COPIED;
					}
            	}
            }
            
            notifyImageAcquired(result);

        } else if (requestCode == ACTIVITY_ENABLE_BT) {
        	Log.v("funnyfists","Enable bluetooth activity finished"); 
            if (resultCode == RESULT_OK) {
            	Log.v("funnyfists","Bluetooth enabled");
            	// Here 0 means enabled and 1 means declined, the opposite of the image flows,
            	// where 1 means success.
            	notifyBluetoothEnabled(0);
            } else {
            	Log.v("funnyfists","Enable bluetooth activity cancelled"); 
            	notifyBluetoothEnabled(1);
            }        	
        }
    }  	
	
    /**
     * Implemented in the native "game" library loaded above; the int results returned are not used
     * by this class.
     */
    public native int notifyImageAcquired(int result);
	public native int notifyImageProcessed(int result);
	public native int notifyBluetoothEnabled(int result);
	public native int notifyConnectSucceeded(String deviceName);	
	public native int notifyRemoteTouchPos(float x, float y);
	
	/**
	 * Processes the acquired file. It reads acquired.tmp from the writable path, applies EXIF
	 * orientation, scales the longest side to at most 1024 and writes resized.png. It deletes
	 * acquired.tmp whether or not that worked, then reports 1 or -1 through notifyImageProcessed.
	 */
	public void processPhoto() 
	{
		int result = -1;

		String acquiredFile = Cocos2dxHelper.getCocos2dxWritablePath()+"/acquired.tmp";
		String processedFile = Cocos2dxHelper.getCocos2dxWritablePath()+"/resized.png";
		
		Log.v("funnyfists","Processing file: "+acquiredFile+" to "+processedFile);
		
		try {
			
			int orientation = ExifInterface.ORIENTATION_NORMAL;
			try {
				ExifInterface exif = new ExifInterface(acquiredFile);
				// A missing orientation tag yields ORIENTATION_NORMAL; an unreadable file throws
				// IOException, which is logged while the orientation stays normal.
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
						ExifInterface.ORIENTATION_NORMAL);
			} catch (IOException e) {
				Log.v("funnyfists","EXIF data not found for "+acquiredFile);
			}
			
			// release any memory before loading new full size image
			System.gc();
			
			// decodeFile returns null for an undecodable file; the next line then throws, the
			// outer catch handles it, and the result stays -1.
			Bitmap bitmap = BitmapFactory.decodeFile(acquiredFile);
			Log.v("funnyfists","Full bitmap size: "+bitmap.getWidth()+"x"+bitmap.getHeight());
			bitmap = getScaledDownBitmap(bitmap, 1024, orientation);	
			Log.v("funnyfists","Scaled bitmap size: "+bitmap.getWidth()+"x"+bitmap.getHeight());
			
			FileOutputStream stream = new FileOutputStream(processedFile);
			// PNG is lossless, so the quality value 80 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
			stream.flush();
			stream.close();
			bitmap.recycle();
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// delete the temporary file
		try {
			Log.v("funnyfists","Deleting temporary file: "+acquiredFile);
			File tmpFile = new File(acquiredFile);
			// Runs after success or failure alike, so a failed attempt needs a fresh capture or
			// selection.
			tmpFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		notifyImageProcessed(result);
	}	
	
	
    /**
     * File.delete returns false instead of throwing when nothing is there, so this returns true
     * unless an exception such as SecurityException is thrown.
     */
    public boolean deleteWorkingFile(String filename) {
    	String fullpath = Cocos2dxHelper.getCocos2dxWritablePath()+"/"+filename;
    	try {
    		Log.v("funnyfists","Deleting file: "+fullpath);
    		File tmpFile = new File(fullpath);
    		tmpFile.delete();		
    	} catch (Exception e) {
			Log.v("funnyfists","Could not delete file, maybe already deleted: "+fullpath);
    		return false;
    	}
    	return true;
    }
		
    /**
     * Depth-first: children are removed before their directory, because delete fails on a
     * non-empty directory.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
	
    /**
     * A missing path is not a directory, so delete simply returns false and the method still
     * returns true.
     */
    public boolean deleteWorkingFolder(String filename) {
    	String fullpath = Cocos2dxHelper.getCocos2dxWritablePath()+"/"+filename;
    	try {
    		Log.v("funnyfists","Deleting folder: "+fullpath);
    		File tmpFile = new File(fullpath);
    		deleteRecursive(tmpFile);		
    	} catch (Exception e) {
			Log.v("funnyfists","Could not delete folder, maybe already deleted: "+fullpath);
    		return false;
    	}
    	return true;
    }	
    
    /**
     * Example: "  Score: 12  " with 2 trims to "Score: 12" (9 characters), cuts to "Score: " and
     * trims to "Score:". A count at or above the length gives "", and a negative count throws
     * StringIndexOutOfBoundsException.
     */
    public String trimCharacters(String s, int numCharsBeforeEnd) {
    	if ( s.length() < 1 )
    		return s;
    	// Trim off leading/trailing whitespace in input
    	s = s.trim();
    	// Drop the last numCharsBeforeEnd characters, then any trailing whitespace
    	s = s.substring(0, Math.max(0, s.length()-numCharsBeforeEnd)).trim();
    	return s;
    }
    
    
    public String getLocalizedString(String name) {
    	String ret = name;
    	try {
			String packageName = getPackageName();
			// getIdentifier returns 0 for an unknown name, and getString(0) throws
			// Resources.NotFoundException, so the name itself is returned.
			int resId = getResources().getIdentifier(name, "string", packageName);
			ret = getString(resId);
		} catch (Resources.NotFoundException e) {
			Log.v("funnyfists","Could not find string resource: "+name);
		}
		return ret;    	
    }
    
    
	/**
	 * Grants read access on uri to every package with an activity that accepts ACTION_SEND for
	 * mimeType, so any target the user picks can open it.
	 */
	public void grantReadPermissionForEligibleActivities(Uri uri, String mimeType) {
		Intent dummyIntent = new Intent();
		dummyIntent.setAction(Intent.ACTION_SEND);
		dummyIntent.setType(mimeType);

		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(dummyIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resInfo) {
			getContext().grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}
	
	/**
	 * Checks only that external storage is mounted, not whether there is free space.
	 */
	public boolean canShareImage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Built when the activity object is created, but it reads s_activityInstance only when it
	 * runs, so it must be posted after onCreate.
	 */
	Runnable needSDCardToastRunnable = new Runnable() {
		public void run() {
			Toast.makeText(s_activityInstance, getResources().getText(R.string.requiressdcard), Toast.LENGTH_LONG).show();
		}
	};
	
	Runnable needCameraToastRunnable = new Runnable() {
		public void run() {
			Toast.makeText(s_activityInstance, getResources().getText(R.string.requirescamera), Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * The toast is posted asynchronously; the mount check result is returned at once.
	 */
	public boolean checkShare(boolean displayMessage) {
		boolean ret = canShareImage();
		if ( !ret && displayMessage ) {
			Log.v("funnyfists","External storage is not mounted");
			handler.post(needSDCardToastRunnable);
		}
		return ret;
	}
	
	public boolean checkCamera(boolean displayMessage) {
		boolean ret = getContext().getPackageManager().hasSystemFeature (PackageManager.FEATURE_CAMERA);
		if ( !ret && displayMessage ) {
			Log.v("funnyfists","Camera is not available");
			handler.post(needCameraToastRunnable);
		}
		return ret;
	}	
	
	/**
	 * Copies files/shared/localFilename into a folder named ".nomedia" under the public Pictures
	 * directory, then launches ACTION_SEND with a file Uri. The MIME type is always image/jpeg,
	 * whatever the extension. It returns false if storage is unmounted or the copy fails, and true
	 * once the intent is started.
	 */
	public boolean shareImage(String localFilename) {
		Log.v("funnyfists","Doing share of image file: "+localFilename);
		
		if ( !canShareImage() ) {
			Log.v("funnyfists","External storage is not mounted");
			return false;
		}
		
		// first copy internal file to external file, then share the external file
		
		File imagePath = new File(getContext().getFilesDir(), "shared");
    	Log.v("funnyfists","imagePath: "+imagePath);
		
		File existingFile = new File(imagePath, localFilename);
    	Log.v("funnyfists","existingFile: "+existingFile);
		
		File pictureStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    	Log.v("funnyfists","pictureStorage: "+pictureStorage);
		
		File noMedia = new File(pictureStorage, ".nomedia");
    	Log.v("funnyfists","noMedia: "+noMedia);
    	
		if ( !noMedia.exists() ) {
			noMedia.mkdirs();
		}
		
		File extFile = new File(noMedia, localFilename);
		Log.v("funnyfists","extFile: "+extFile);
		if ( !copyFile(existingFile, extFile) )
			return false;
		
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(extFile));
		shareIntent.setType("image/jpeg");
		startActivity(shareIntent);
		return true;
	}	
    
     
}
