/*
 * Bare activity that only inflates the template pic layout when created and adds no behavior of
 * its own.
 */
package org.syneno.libkiracamera.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.syneno.libkiracamera.R;

public class TemplateKiraPicActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_template_pic);

  }
}
