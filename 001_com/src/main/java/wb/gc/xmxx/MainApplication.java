package wb.gc.xmxx;

import android.app.Application;

import com.google.a.PlatformInfo;
import com.unicom.dcLoader.Utils;

public class MainApplication extends Application { 
	@Override 
	public void onCreate() { 
		super.onCreate(); 
		// The Unicom SDK is only initialised on the Unicom channel
		String platformID = PlatformInfo.getPlatformID(this);
		// The match is exact and case-sensitive; any other value skips SDK initialisation.
		if(platformID.equals("UNICOM")){
			Utils.getInstances().initSDK(this, new UnipayResultLogger(this));
		}


	} 
}
