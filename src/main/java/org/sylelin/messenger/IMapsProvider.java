/*
 * Puts a map engine behind interfaces, so location screens can build maps, markers, circles and
 * camera moves without naming a concrete SDK. The provider is the factory for map views, option
 * builders, bounds builders, camera updates and styles. IMapView hands out its IMap through a
 * callback, and IMap takes those options and updates. ICameraUpdate and IMapStyleOptions have no
 * methods, so an IMap has to recognise the concrete objects its own provider made. LatLng,
 * CameraPosition and PatternItem are plain value classes shared by every implementation.
 */
package org.sylelin.messenger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.util.Consumer;

import java.util.List;

/**
 * A maps engine as the location screens use it: a map view, markers, circles, camera updates and a
 * screen projection. GeneralConfig's map provider picks the implementation
 * ({@link ApplicationLoader#getMapsProvider()}).
 */
public interface IMapsProvider {
    /**
     * Values for IMap.setMapType.
     */
    int MAP_TYPE_NORMAL = 0;
    int MAP_TYPE_SATELLITE = 1;
    int MAP_TYPE_HYBRID = 2;

    void initializeMaps(Context context);
    IMapView onCreateMapView(Context context);
    IMarkerOptions onCreateMarkerOptions();
    ICircleOptions onCreateCircleOptions();
    ILatLngBoundsBuilder onCreateLatLngBoundsBuilder();
    ICameraUpdate newCameraUpdateLatLng(LatLng latLng);
    ICameraUpdate newCameraUpdateLatLngZoom(LatLng latLng, float zoom);
    /**
     * The bounds come from an ILatLngBoundsBuilder made by onCreateLatLngBoundsBuilder.
     */
    ICameraUpdate newCameraUpdateLatLngBounds(ILatLngBounds bounds, int padding);
    IMapStyleOptions loadRawResourceStyle(Context context, int resId);
    String getMapsAppPackageName();
    int getInstallMapsString();

    interface IMap {
        void setMapType(int type);
        void moveCamera(ICameraUpdate cameraUpdate);
        void animateCamera(ICameraUpdate cameraUpdate);
        /**
         * The callback gets onFinish or onCancel for this animation.
         */
        void animateCamera(ICameraUpdate cameraUpdate, int durationMs, ICancelableCallback callback);
        IUISettings getUiSettings();
        void setOnMapLoadedCallback(Runnable callback);
        void setOnCameraIdleListener(Runnable callback);
        void setOnCameraMoveListener(Runnable callback);
        /**
         * The listener receives REASON_GESTURE or REASON_DEVELOPER_ANIMATION as the reason.
         */
        void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener);
        void setOnMarkerClickListener(OnMarkerClickListener listener);
        CameraPosition getCameraPosition();
        /**
         * The options come from onCreateMarkerOptions, and the returned marker can later be moved,
         * re-iconed or removed.
         */
        IMarker addMarker(IMarkerOptions options);
        ICircle addCircle(ICircleOptions options);
        IProjection getProjection();
        void setPadding(int left, int top, int right, int bottom);
        void setMapStyle(IMapStyleOptions style);
        void setMyLocationEnabled(boolean enabled);
        void setOnMyLocationChangeListener(Consumer<Location> listener);
        float getMaxZoomLevel();
        float getMinZoomLevel();
    }

    interface IMapView {
        View getView();
        /**
         * The map is delivered to the callback rather than returned, so code that needs an IMap
         * has to wait for it.
         */
        void getMapAsync(Consumer<IMap> callback);
        /**
         * Lifecycle calls with the same names as the host's own callbacks, forwarded by the
         * hosting screen.
         */
        void onCreate(Bundle savedInstanceState);
        void onResume();
        void onPause();
        void onLowMemory();
        void onDestroy();
        /**
         * Two separate touch hooks: one for dispatched touch events and one for intercepted ones.
         */
        void setOnDispatchTouchEventInterceptor(ITouchInterceptor interceptor);
        void setOnInterceptTouchEventInterceptor(ITouchInterceptor interceptor);
        void setOnLayoutListener(Runnable listener);
    }

    interface ITouchInterceptor {
        boolean onTouchIntercept(MotionEvent ev);
    }

    interface IUISettings {
        void setZoomControlsEnabled(boolean enabled);
        void setMyLocationButtonEnabled(boolean enabled);
        void setCompassEnabled(boolean enabled);
    }

    /**
     * Each setter returns the options, so calls can be chained before the result is passed to
     * IMap.addMarker.
     */
    interface IMarkerOptions {
        IMarkerOptions position(LatLng latLng);
        IMarkerOptions icon(Bitmap bitmap);
        IMarkerOptions icon(int resId);
        IMarkerOptions anchor(float u, float v);
        IMarkerOptions title(String title);
        IMarkerOptions snippet(String snippet);
        IMarkerOptions flat(boolean flat);
    }

    interface IMarker {
        /**
         * The tag carries a caller's own object, which can be read back from the IMarker passed to
         * OnMarkerClickListener.
         */
        Object getTag();
        void setTag(Object tag);
        void setPosition(LatLng latLng);
        void setRotation(int degrees);
        void setIcon(Bitmap bitmap);
        void setIcon(int resId);
        void remove();
    }

    /**
     * Chained like the marker options and passed to IMap.addCircle.
     */
    interface ICircleOptions {
        ICircleOptions center(LatLng latLng);
        ICircleOptions radius(double radiusMeters);
        ICircleOptions strokeColor(int color);
        ICircleOptions fillColor(int color);
        /**
         * The pattern is a list of PatternItem.Dash and PatternItem.Gap items.
         */
        ICircleOptions strokePattern(List<PatternItem> pattern);
        ICircleOptions strokeWidth(int widthPx);
    }

    interface ICircle {
        void setStrokeColor(int color);
        void setFillColor(int color);
        void setRadius(double meters);
        double getRadius();
        void setCenter(LatLng center);
        void remove();
    }

    /**
     * Points are added with include, and build gives bounds for newCameraUpdateLatLngBounds.
     */
    interface ILatLngBoundsBuilder {
        ILatLngBoundsBuilder include(LatLng point);
        ILatLngBounds build();
    }

    interface ILatLngBounds {
        LatLng getCenter();
    }

    interface IProjection {
        /**
         * Converts a map coordinate into a screen Point.
         */
        Point toScreenLocation(LatLng latLng);
    }

    interface ICameraUpdate {}

    interface IMapStyleOptions {}

    interface ICancelableCallback {
        void onFinish();
        void onCancel();
    }

    interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        void onCameraMoveStarted(int reason);
    }

    interface OnMarkerClickListener {
        /**
         * The click handler returns a boolean result.
         */
        boolean onClick(IMarker marker);
    }

    /**
     * An immutable coordinate pair. It has no equals or hashCode, so two LatLng with the same
     * numbers compare by identity.
     */
    final class LatLng {
        public final double latitude;
        public final double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * The immutable target and zoom returned by IMap.getCameraPosition.
     */
    final class CameraPosition {
        public final LatLng target;
        public final float zoom;

        public CameraPosition(LatLng target, float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }

    /**
     * Only Dash and Gap carry a length; the base class holds nothing itself.
     */
    class PatternItem {
        public static final class Dash extends PatternItem {
            public final float length;
            public Dash(float length) { this.length = length; }
        }

        public static final class Gap extends PatternItem {
            public final float length;
            public Gap(float length) { this.length = length; }
        }
    }
}
