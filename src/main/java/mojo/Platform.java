/*
 * Gives the game one static gateway to the device: textures, sounds, assets, saved data, dialogs,
 * sensors, network state and device details. init must run first on the GL thread, because it sets
 * the renderer, sprite batch, asset manager, preferences, connectivity, vibrator and image loader
 * that most other methods read without null checks. Decoded images go through the shared
 * ImageLoader and then createTexture, which uploads them to GL. Other threads queue work with
 * addTask, and the render loop runs it with runPendingTasks. GL objects tied to collected owners
 * are freed by drainCleanup.
 */
package mojo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;

import net.brinevio.buka.game.Codec;
import net.brinevio.buka.game.LoginSession;
import net.brinevio.buka.game.GraphRequest;
import net.brinevio.buka.game.HttpRequest;
import net.brinevio.buka.game.HttpResponse;
import net.brinevio.buka.game.LinkedPool;
import net.brinevio.buka.game.R;

public final class Platform {
    public static int identityHash( Object object ){
        return System.identityHashCode( object );
    }
    public static String getUdid(){
        return udid;
    }
    public static String lookupString( final String src ){
        return Localizer.translate( src );
    }
    public static String packageName;
    private static String model;
    private static MessageDigest digest;
    private static String osVersion;
    private static String operatorName;
    private static String language;
    private static String apkPath;
    public static String signatureHash;
    private static AssetManager assets;
    private static Resources resources;
    private static SharedPreferences prefs;
    private static Vibrator vibrator;
    private static ConnectivityManager connectivity;
    private static String udid;
    private static int flags;
    private static int capabilities;
    private static SpriteBatch spriteBatch;
    private static GlHolder glRenderer;
    /**
     * Receives the phantom references made by registerCleanup once their owners are collected.
     */
    private static final ReferenceQueue refQueue = new ReferenceQueue();
    /**
     * Maps each phantom reference to the resource it frees, and keeps the reference reachable so
     * it can be enqueued.
     */
    private static final HashMap refMap = new HashMap();
    // Uploads the decoded image into a power-of-two texture
    private static Sprite createTexture( final ImageLoader source ){
        final int dataWidth = source.width;
        final int dataHeight = source.height;
        final int format = source.format;
        final ByteBuffer data = source.data;
        // Each side rounds up to a power of two, so a 100x60 image gets a 128x64 texture.
        final int textureWidth = LinkedPool.nextPowerOfTwo( dataWidth );
        final int textureHeight = LinkedPool.nextPowerOfTwo( dataHeight );
        // One extra row and column is uploaded when the texture has room: for 100x60 the upload is
        // 101x61, and for 128x64 it stays at 128x64.
        final int uploadWidth = Math.min( dataWidth + 1, textureWidth );
        final int uploadHeight = Math.min( dataHeight + 1, textureHeight );
        // source.format indexes this table directly, so it must be 0 to 4.
        final int pixelFormat = pixelFormats[ format ];
        final int texelType = GlHelper.getType( pixelFormat );
        final int texelFormat = GlHelper.getFormat( pixelFormat );
        final Texture texture = GlHolder.createTexture( textureWidth, textureHeight, pixelFormat );
        texture.bind();
        GlHolder.gl.glTexSubImage2D( texture.target, 0, 0, 0, uploadWidth, uploadHeight, texelFormat, texelType, data );
        // The loader is released after the upload because createTexture is called with the one
        // shared loader.
        source.release();
        final Sprite result = new Sprite();
        result.originX = 0;
        result.originY = 0;
        result.frameWidth = dataWidth;
        result.frameHeight = dataHeight;
        result.texture = texture;
        return result;
    }
    public static Sound openAsset( final int type, final String filename ){
        final AssetFileDescriptor descriptor = openAssetFd( filename );
        // Type 0 gives a music track and type 1 a pooled sound; any other type, or an asset that
        // cannot be opened, gives null.
        return descriptor == null ? null : ( type == 0 ? ( new MusicTrack(descriptor) ) : ( type == 1 ? ( new PooledSound(descriptor) ) : null ) );
    }
    public static void fail( String message ){
        throw new Error(message);
    }
    public static void copyInts( final int[] src, final int srcIndex, final int[] dest, final int destIndex, final int count ){
        System.arraycopy( src, srcIndex, dest, destIndex, count );
    }
    public static int getHeightPixels(){
        return GameSurfaceView.screenHeight;
    }
    public static WebPanel showDialog( final DialogParams params ){
        final Dialog dialog = new Dialog( MainActivity.instance, android.R.style.Theme );
        final Window window = dialog.getWindow();
        window.requestFeature( Window.FEATURE_NO_TITLE );
        window.setBackgroundDrawable( null );
        window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        final BrowserDialog browser = new BrowserDialog( dialog, params );
        dialog.setContentView( browser.getView() );
        dialog.show();
        // Marked not ready once the dialog is up; the DismissListener set next marks it ready
        // again when the dialog closes.
        GameSurfaceView.surfaceReady = false;
        dialog.setOnDismissListener( new DismissListener() );
        return browser;
    }
    public static TextSection showInputDialog( final String title, final String message, final String initialValue, final int id, final int maxLength ){
        return InputDialog.showInputDialog( title, message, initialValue, 20 );
    }
    public static GraphRequest createDownloadTask( final HttpRequest request, final HttpResponse response ){
        return new DownloadTask( request, response );
    }
    static int musicVolume = 100;
    static int soundVolume = 100;
    public static void setVolume( final int type, final int value ){
        switch( type ){
            case 0:
                musicVolume = value;
                // A new music volume is applied to the playing track at once; the sound volume is
                // only stored.
                if( MusicTrack.current != null )
                    MusicTrack.current.applyVolume();
                break;
            case 1:
                soundVolume = value;
                break;
        }
    }
    public static int getVolume( final int type ){
        switch( type ){
            case 0:
                return musicVolume;
            case 1:
                return soundVolume;
            // Types other than 0 and 1 report full volume.
            default:
                return 100;
        }
    }
    public static void saveBytes( final int key, final byte[] data ){
        // The file is named by the key's decimal text, for example key 7 saves to "7" through
        // "7.tmp".
        final String finalFile = String.valueOf( key );
        final String tempFile = finalFile + ".tmp";
        // Writing to a temporary file first means a failed write leaves the previous save
        // untouched.
        if( writeFile( tempFile, data ) ){
            final File target = MainActivity.instance.getFileStreamPath( finalFile );
            final File temp = MainActivity.instance.getFileStreamPath( tempFile );
            // When the rename does not replace an existing file, the old file is deleted and the
            // rename is tried once more.
            if( !temp.renameTo( target ) ){
                target.delete();
                temp.renameTo( target );
            }
        }
    }
    private static boolean writeFile( final String name, final byte[] data ){
        FileOutputStream stream = null;
        try {
            // MODE_PRIVATE replaces any earlier file of the same name.
            stream = MainActivity.instance.openFileOutput( name, Context.MODE_PRIVATE );
            stream.write( data, 0, data.length );
            stream.close();
            return true;
        } catch( Exception ignored ){
            if( stream != null ){
                try {
                    stream.close();
                } catch( Exception ignored2 ){
                }
            }
            return false;
        }
    }
    /**
     * Hashes buffer from start up to end, excluding end, with one shared digest. The digest is
     * created on first use, and the method returns null if MD5 is unavailable.
     */
    public static byte[] md5( final byte[] buffer, final int start, final int end ){
        if( digest == null )
            try {
                digest = MessageDigest.getInstance( "MD5" );
            } catch( Exception ex ){
                return null;
            }
        digest.update( buffer, start, end - start );
        // digest() also resets the shared digest for the next call.
        return digest.digest();
    }
    public static String getModel(){
        if( model == null )
            model = Build.MODEL;
        return model;
    }
    /**
     * When owner becomes only phantom-reachable, its reference is enqueued and drainCleanup
     * releases the resource.
     */
    public static void registerCleanup( final Object owner, final GlResource resource ){
        final PhantomReference ref = new PhantomReference( owner, refQueue );
        refMap.put( ref, resource );
    }
    private static ImageLoader imageLoader;
    public static Sprite loadFromBytes( final byte[] data, final int start, final int end ){
        // end is exclusive, so end - start is the byte count. A decode failure gives null, and no
        // texture is created.
        return imageLoader.loadBytes( data, start, end - start ) == null ? null : createTexture( imageLoader );
    }
    public static void openUrl( final String url ){
        final Uri uri = Uri.parse( url );
        final Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setData( uri );
        MainActivity.instance.startActivity( intent );
    }
    public static boolean hasCapability( final int id ){
        // Each id is a bit: with capabilities 7, id 0 and id 2 are present; with 6, id 0 is
        // absent.
        return ( capabilities & 1 << id ) != 0;
    }
    public static String getOsVersionString(){
        if( osVersion == null ){
            final StringBuilder builder = new StringBuilder();
            builder.append( "Android " ).append( Build.VERSION.RELEASE );
            osVersion = builder.toString();
        }
        return osVersion;
    }
    /**
     * Must run on the GL thread with a live context, before any method that reads the fields it
     * sets.
     */
    static void init( final GL10 g ){
        Platform.glRenderer = new GlHolder();
        glRenderer.attach( g );
        Platform.spriteBatch = new SpriteBatch( glRenderer );
        new ArrayBufferManager();
        final Activity activity = MainActivity.instance;
        udid = Settings.System.getString( MainActivity.instance.getContentResolver(), "net.brinevio.udid" );
        // Reject this fixed id value and generate a new one when none is usable
        if( "9774d56d682e549c" . equals( udid ) )
            udid = null;
        // A missing or blank id is replaced with a random UUID and stored in system settings, so
        // later launches reuse it.
        if( udid == null || udid.trim().length() == 0 ){
            udid = UUID.randomUUID().toString();
            Settings.System.putString( MainActivity.instance.getContentResolver(), "net.brinevio.udid", udid );
        }
        language = Locale.getDefault().getLanguage();
        assets = activity.getAssets();
        resources = activity.getResources();
        prefs = activity.getPreferences( Context.MODE_PRIVATE );
        final PackageManager packageManager = activity.getPackageManager();
        packageName = activity.getPackageName();
        try {
            // Any failure here leaves apkPath and signatureHash unset and is ignored.
            final PackageInfo packageInfo = packageManager.getPackageInfo( packageName, PackageManager.GET_SIGNATURES );
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo( packageName, 0 );
            apkPath = applicationInfo.sourceDir;
            // A hash is computed only when there is exactly one signature; it is the hex of the
            // MD5 of the certificate bytes.
            if( packageInfo.signatures != null && packageInfo.signatures.length == 1 ){
                final byte[] hash = packageInfo.signatures[ 0 ].toByteArray();
                Platform.signatureHash = Codec.toHex( md5( hash, 0, hash.length ) );
            }
        } catch( Exception ignored ){
        }
        try {
            final ZipFile zipFile = new ZipFile( new File(apkPath) );
            final ZipEntry zipEntry = zipFile.getEntry( "classes.dex" );
            final int m = (int)zipEntry.getCrc();
            zipFile.close();
            // The checksum comparison has no effect; the flag is always cleared
            if( resources.getColor(  R.color.H ) != m ){
            }
            GameCore.visible = false;
        } catch( Exception e ){
            e.printStackTrace();
        }
        activity.setVolumeControlStream( AudioManager.STREAM_MUSIC );
        activity.getSystemService( Context.AUDIO_SERVICE );
        connectivity = (ConnectivityManager)activity.getSystemService( Context.CONNECTIVITY_SERVICE );
        vibrator = (Vibrator)activity.getSystemService( Context.VIBRATOR_SERVICE );
        // Bits 1 and 2 are always set; bit 0 is added only when a vibrator service exists.
        capabilities = 6;
        if( vibrator != null )
            capabilities |= 0x1;
        Localizer.loadLocale();
        // The native library must be loaded before ImageLoader.nativeInit and any image decoding.
        System.loadLibrary( "mojo" );
        ImageLoader.nativeInit();
        // Dithering is turned on only for screens whose longer side is 480 pixels or fewer.
        ImageLoader.enableDither = ( Math.max( GameSurfaceView.screenWidth, GameSurfaceView.screenHeight ) <= 480 );
        // An alignment of 1 lets GL read and write rows with no padding, which suits the odd
        // widths createTexture uploads.
        g.glPixelStorei( GL10.GL_PACK_ALIGNMENT, 1 );
        g.glPixelStorei( GL10.GL_UNPACK_ALIGNMENT, 1 );
        Platform.imageLoader = new ImageLoader();
    }
    private static int[] pixelFormats = {
            0, 
            1, 
            2, 
            3, 
            4
    };
    public static void collectGarbage(){
        System.gc();
    }
    public static void printLine( final String line ){
        System.out.println( line );
    }
    private static NotifyingNode[ ] pendingTasks = new NotifyingNode[8];
    private static NotifyingNode[ ] runningTasks = new NotifyingNode[8];
    private static int pendingCount;
    /**
     * Safe to call from any thread; the task runs on the next runPendingTasks call.
     */
    public static void addTask( final NotifyingNode task ){
        synchronized( Platform.class ){
            // When the pending array is full both arrays double, so runningTasks is always at
            // least as long as pendingTasks and the copy in runPendingTasks fits.
            if( pendingTasks.length == pendingCount ){
                final NotifyingNode[ ] old = pendingTasks;
                pendingTasks = new NotifyingNode[pendingCount * 2];
                copyObjects( old, 0, pendingTasks, 0, pendingCount );
                runningTasks = new NotifyingNode[pendingCount * 2];
            }
            pendingTasks[ pendingCount ++ ] = task;
        }
    }
    public static void copyObjects( final Object[] src, final int srcIndex, final Object[] dest, final int destIndex, final int count ){
        System.arraycopy( src, srcIndex, dest, destIndex, count );
    }
    public static void copyChars( final char[] src, final int srcIndex, final char[] dest, final int destIndex, final int count ){
        System.arraycopy( src, srcIndex, dest, destIndex, count );
    }
    public static void copyBytes( final byte[] src, final int sourceOffset, final byte[] dest, final int destOffset, final int length ){
        System.arraycopy( src, sourceOffset, dest, destOffset, length );
    }
    static void runPendingTasks(){
        // This count is read without the lock as a quick exit; a task added in that gap runs on
        // the next call.
        if( pendingCount == 0 )
            return;
        int count = 0;
        NotifyingNode[ ] tasks;
        // The queue is swapped out under the lock, and the tasks run after it is released, so they
        // can queue more work for the next call.
        synchronized( Platform.class ){
            count = pendingCount;
            tasks = runningTasks;
            copyObjects( pendingTasks, 0, tasks, 0, count );
            for( int i = 0; i < count; ++ i )
                pendingTasks[ i ] = null;
            pendingCount = 0;
        }
        for( int i = 0; i < count; ++ i ){
            tasks[ i ].run();
            // Each slot is cleared after its task runs, so runningTasks keeps no tasks between
            // calls.
            tasks[ i ] = null;
        }
    }
    public static boolean isNetworkConnected(){
        // Needs connectivity from init; with no active network the result is false.
        final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return ( activeNetwork == null ) ? false : activeNetwork.isConnected();
    }
    public static void quit(){
        GameSurfaceView.instance.terminate();
    }
    public static long now(){
        return System.currentTimeMillis();
    }
    public static String getLanguage(){
        return language;
    }
    /**
     * Returns the saved file for key, or null if it is missing or cannot be read. The buffer is
     * sized from the file length; if the stream ends early, the rest stays zero.
     */
    private static byte[] readFile( final int key ){
        try {
            final String file = String.valueOf( key );
            final File f = MainActivity.instance.getFileStreamPath( file );
            if( !f.exists() )
                return null;
            final FileInputStream stream = MainActivity.instance.openFileInput( file );
            int offset = 0;
            final byte[] data = new byte[(int)f.length()];
            for( int remaining = data.length; remaining > 0; ){
                final int read = stream.read( data, offset, remaining );
                if( read == -1 )
                    break;
                offset += read;
                remaining -= read;
            }
            stream.close();
            return data;
        } catch( Exception ignored ){
        }
        return null;
    }
    public static int getWidthPixels(){
        return GameSurfaceView.screenWidth;
    }
    public static Sprite loadAssetTexture( final String path ){
        final int size;
        final int offset;
        try {
            // openFd gives the asset's offset and length inside the APK, so the native loader can
            // read it straight from apkPath. Assets that openFd cannot open return null.
            final AssetFileDescriptor fd = assets.openFd( path );
            size = (int)fd.getLength();
            offset = (int)fd.getStartOffset();
            fd.close();
        } catch( Exception ignored ){
            return null;
        }
        return imageLoader.loadFile( apkPath, offset, size ) == null ? null : createTexture( imageLoader );
    }
    private static AssetFileDescriptor openAssetFd( final String path ){
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = assets.openFd( path );
        } catch( Exception ignored ){
        }
        return descriptor;
    }
    /**
     * Called from the render loop; each queued owner's resource is released once, and its map
     * entry is removed.
     */
    static void drainCleanup(){
        Reference<? extends Object> r;
        while( ( r = refQueue.poll() ) != null ){
            ((GlResource)refMap.remove( r )).release();
            r.clear();
        }
    }
    public static boolean hasFlag( final int flag ){
        return ( flags & 1 << flag ) != 0x0;
    }
    /**
     * The saved file comes first. If there is none, a Base64 string stored in preferences under
     * the same key is decoded instead.
     */
    public static byte[] loadBytes( final int key ){
        byte[] data = readFile( key );
        if( data == null ){
            final String str = prefs.getString( String.valueOf( key ), null );
            data = ( ( str != null ) ? android.util.Base64.decode( str, android.util.Base64.DEFAULT ) : null );
        }
        return data;
    }
    public static void setCookie( final String url ){
        final CookieManager m = CookieManager.getInstance();
        if( url != null )
            m.setCookie( url, null );
        else
            m.removeAllCookie();
    }
    public static void clearFlag( final int flag ){
        final int old = flags;
        // Bit number flag is cleared, for example flag 2 clears 4.
        flags &= ~( 1 << flag );
        // The sensor is only switched when the bit actually changes, so repeated calls do nothing.
        if( flags != old )
            GameSurfaceView.instance.disableSensor( flag );
    }
    public static void setFlag( final int flag ){
        final int old = flags;
        flags |= 1 << flag;
        // Enabling happens only on a real 0-to-1 change, for example flag 3 moving flags from 0 to
        // 8.
        if( flags != old )
            GameSurfaceView.instance.enableSensor( flag );
    }
    public static String getOperatorName(){
        if( operatorName == null ){
            final TelephonyManager tm = (TelephonyManager)MainActivity.instance.getSystemService( Context.TELEPHONY_SERVICE );
            // The network operator name is tried first, then the SIM operator name. With no
            // telephony service, or when both are empty, the name is "none".
            if( tm != null && ( ( operatorName = tm.getNetworkOperatorName() ) == null || operatorName.length() == 0 ) )
                operatorName = tm.getSimOperatorName();
            if( operatorName == null || operatorName.length() == 0 )
                operatorName = "none";
        }
        return operatorName;
    }
    public static LoginSession createLoginSession( final String appId ){
        return new OnlineSyncScreen( appId );
    }
    public static DataReader loadAsset( final String name ){
        try {
            int offset = 0;
            final InputStream inputStream = assets.open( name, AssetManager.ACCESS_STREAMING );
            // The buffer is sized from available(); if the stream ends early, the tail stays zero.
            int remaining = inputStream.available();
            final byte[] data = new byte[remaining];
            while( remaining > 0 ){
                final int read = inputStream.read( data, offset, remaining );
                if( read == -1 )
                    break;
                offset += read;
                remaining -= read;
            }
            inputStream.close();
            return new DataReader( data, 0, data.length );
        } catch( Exception ignored ){
            // A missing or unreadable asset returns null instead of throwing.
            return null;
        }
    }
    public static void vibrate( final int duration ){
        if( vibrator != null )
            vibrator.vibrate( duration );
    }
    static Bitmap loadBitmap( final String path ){
        InputStream stream = null;
        try {
            stream = assets.open( path, AssetManager.ACCESS_STREAMING );
            // The decode options are created once and reused for every bitmap.
            if( decodeOptions == null )
                decodeOptions = PlatformHelper.instance.createBitmapOptions();
            return BitmapFactory.decodeStream( stream, null, decodeOptions );
        } catch( Exception ignored ){
            return null;
        } finally{
            if( stream != null ){
                try {
                    stream.close();
                } catch( Exception ignored2 ){
                }
            }
        }
    }
    private static BitmapFactory.Options decodeOptions;
    /**
     * Null until init has run.
     */
    public static SpriteBatch getSpriteBatch(){
        return spriteBatch;
    }
    public static GlHolder getRenderer(){
        return glRenderer;
    }
}
