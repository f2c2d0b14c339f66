package wb.gc.xmxx;

import android.content.Intent;
import android.os.Bundle;

import com.BrilaVik.org.LifecycleHub;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
    static {
        // Loads the native engine when the class loads, so it is available before any native call.
        System.loadLibrary("cocos2dcpp");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the hub, whatever the request code.
        LifecycleHub.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LifecycleHub.getInstance().onCreate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after the engine has paused.
        LifecycleHub.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHub.getInstance().onResume();
    }
}
