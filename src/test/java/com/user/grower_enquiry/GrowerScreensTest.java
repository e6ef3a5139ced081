package com.user.grower_enquiry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class GrowerScreensTest extends AppTestBase {

    @Test
    public void growerDetailsShowTheGrower() {
        GrowerEnquiryActivity screen = openTile("पूछताछ", GrowerEnquiryActivity.class);
        View root = screen.getWindow().getDecorView();
        assertEquals("राम सिंह/25", text(root, R.id.tv_gname));
        assertEquals("रामपुर/1001", text(root, R.id.tv_vname));
        assertEquals("350.50", text(root, R.id.tv_quota));
        assertEquals("1.75", text(root, R.id.tv_area));
        assertEquals("9876543210", text(root, R.id.tv_mobile));
    }
}
