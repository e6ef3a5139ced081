package com.user.grower_enquiry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Plain stand-in for a map (no map library is served here): draws a plot's four GPS corners,
 * NW, NE, SE and SW, as a closed outline scaled to fill a view of its own. A plot that was never
 * GPS-surveyed comes with empty corners, and then nothing is drawn.
 */
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlotLatLng plot = (PlotLatLng) getIntent().getBundleExtra("bundle").getSerializable("data");
        setContentView(new PlotView(this, plot));
    }

    static class PlotView extends View {
        /** Latitude and longitude of NW, NE, SE and SW; null when a corner is missing. */
        final double[][] corners;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlotView(Context context, PlotLatLng plot) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            corners = parse(plot.getNw_lat(), plot.getNw_lng(), plot.getNe_lat(), plot.getNe_lng(),
                    plot.getSe_lat(), plot.getSe_lng(), plot.getSw_lat(), plot.getSw_lng());
        }

        private static double[][] parse(String... values) {
            double[][] points = new double[4][2];
            try {
                for (int i = 0; i < values.length; i++) {
                    points[i / 2][i % 2] = Double.parseDouble(values[i].trim());
                }
            } catch (RuntimeException e) {
                return null;
            }
            return points;
        }

        /** The outline in view coordinates, north up, with a margin; null when nothing is drawn. */
        Path outline(int width, int height) {
            if (corners == null || width == 0 || height == 0) {
                return null;
            }
            double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
            double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
            for (double[] corner : corners) {
                minLat = Math.min(minLat, corner[0]);
                maxLat = Math.max(maxLat, corner[0]);
                minLng = Math.min(minLng, corner[1]);
                maxLng = Math.max(maxLng, corner[1]);
            }
            float margin = 20;
            double spanLat = Math.max(maxLat - minLat, 1e-9);
            double spanLng = Math.max(maxLng - minLng, 1e-9);
            double scale = Math.min((width - 2 * margin) / spanLng, (height - 2 * margin) / spanLat);
            Path path = new Path();
            for (int i = 0; i < corners.length; i++) {
                float x = (float) (margin + (corners[i][1] - minLng) * scale);
                float y = (float) (margin + (maxLat - corners[i][0]) * scale);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            return path;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Path path = outline(getWidth(), getHeight());
            if (path != null) {
                canvas.drawPath(path, paint);
            }
        }
    }
}
