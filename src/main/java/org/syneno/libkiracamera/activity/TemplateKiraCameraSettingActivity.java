/*
 * Settings screen that reads and writes four keys in the setting group of PreferenceStore.
 * time_format is stored as an index string, and shutter_sound, frontmirror and time_stamp as open
 * or close. onCreate builds five labels for the current time, one per date pattern, shows the
 * stored format's label and lets a single-choice dialog change it. Each switch is restored from
 * its stored value; a missing switch key gets a default that is also written back, while a missing
 * time_format only defaults to 0 in memory.
 */
package org.syneno.libkiracamera.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.util.PreferenceStore;
import org.syneno.libkiracamera.R;

public class TemplateKiraCameraSettingActivity extends BMFragmentActivityTemplate {

  private TextView timestampView;

  private SwitchCompat soundSwitch;
  private SwitchCompat frontMirrorSwitch;
  private SwitchCompat timeSwitch;

  /**
   * Label for the chosen format; formatTimestamp writes it as a side effect as well as returning
   * it.
   */
  private String timestampValue = "";
  private String dashShortDate;
  private String dashLongDate;
  private String slashShortDate;
  private String slashLongDate;
  private String dotLongDate;
  private String timeFormatSetting;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_template_camera_setting);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    findViewById(R.id.camera_setting_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    timestampView = (TextView) findViewById(R.id.select_timestamp);
    // One instant feeds all five patterns, so every dialog label shows the same moment.
    long currentTimeMillis = System.currentTimeMillis();
    // hh is the 12-hour clock, so the AM or PM suffix is appended separately; 14:05 renders as
    // 02:05 followed by " PM".
    SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM-dd-yy hh:mm");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd hh:mm");
    SimpleDateFormat dateFormat3 = new SimpleDateFormat("MM/dd/yy hh:mm");
    SimpleDateFormat dateFormat4 = new SimpleDateFormat("MM/dd/yyyy hh:mm");
    SimpleDateFormat dateFormat5 = new SimpleDateFormat("MM.dd.yyyy hh:mm");
    GregorianCalendar gregorianCalendar = new GregorianCalendar();
    // Calendar.AM_PM is 0 for AM and 1 for PM, read from a fresh calendar in the default time
    // zone.
    String format = (gregorianCalendar.get(Calendar.AM_PM) == 0) ? " AM" : " PM";
    dashShortDate = dateFormat1.format(new Date(currentTimeMillis)) + format;
    dashLongDate = dateFormat2.format(new Date(currentTimeMillis)) + format;
    slashShortDate = dateFormat3.format(new Date(currentTimeMillis)) + format;
    slashLongDate = dateFormat4.format(new Date(currentTimeMillis)) + format;
    dotLongDate = dateFormat5.format(new Date(currentTimeMillis)) + format;

    timeFormatSetting = PreferenceStore.getString(getApplicationContext(), "setting", "time_format");
    // A never-saved format falls back to index 0, the dash short label, without storing it.
    if (timeFormatSetting == null) {
      timeFormatSetting = "0";
      timestampValue = dashShortDate;
    } else {
      timestampValue = formatTimestamp(timeFormatSetting);
    }
    timestampView.setText(timestampValue);

    findViewById(R.id.select_timestamp).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The dialog preselects the stored index, which must parse as an int; the array order
        // matches indexes 0 to 4 in formatTimestamp.
        new AlertDialog.Builder(TemplateKiraCameraSettingActivity.this)
            .setTitle("Date Format")
            .setSingleChoiceItems(
                new String[] {dashShortDate, dashLongDate, slashShortDate, slashLongDate, dotLongDate},
                Integer.valueOf(timeFormatSetting), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    // The choice is saved first, then the label and in-memory index are updated so
                    // that reopening the dialog preselects it.
                    PreferenceStore.setValue(getApplicationContext(), "setting", "time_format", String.valueOf(which));
                    timestampView.setText(formatTimestamp(String.valueOf(which)));
                    timeFormatSetting = String.valueOf(which);
                    dialog.dismiss();
                  }
                })
            .setNegativeButton("Cancel", null).show();
      }
    });

    // ******************提示语音打开和关闭***********************
    soundSwitch = (SwitchCompat) findViewById(R.id.mSlideSwitchView_sound);
    // The listener is attached before the stored state is restored below, so a setChecked call
    // that changes the switch writes that same value back through it.
    soundSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          PreferenceStore.setValue(getApplicationContext(), "setting", "shutter_sound", "open");
        } else {
          PreferenceStore.setValue(getApplicationContext(), "setting", "shutter_sound", "close");
        }
      }
    });
    String shutterSoundFlagStr = PreferenceStore.getString(getApplicationContext(), "setting", "shutter_sound");

    // A missing shutter_sound means off and is stored as close; any value other than open also
    // reads as off.
    if (shutterSoundFlagStr == null) {
      soundSwitch.setChecked(false);
      PreferenceStore.setValue(getApplicationContext(), "setting", "shutter_sound", "close");
    } else if ("open".equals(shutterSoundFlagStr)) {
      soundSwitch.setChecked(true);
    } else {
      soundSwitch.setChecked(false);
    }

    // ****************打开和关闭前置摄像头翻转
    frontMirrorSwitch = (SwitchCompat) findViewById(R.id.mSlideSwitchView_frontmirror);
    frontMirrorSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          PreferenceStore.setValue(getApplicationContext(), "setting", "frontmirror", "open");
        } else {
          PreferenceStore.setValue(getApplicationContext(), "setting", "frontmirror", "close");
        }
      }
    });
    String frontMirrorStr = PreferenceStore.getString(getApplicationContext(), "setting", "frontmirror");
    // Front mirror is the only switch that defaults to on: a missing key is stored as open.
    if (frontMirrorStr == null) {
      frontMirrorSwitch.setChecked(true);
      PreferenceStore.setValue(getApplicationContext(), "setting", "frontmirror", "open");
    } else if ("open".equals(frontMirrorStr)) {
      frontMirrorSwitch.setChecked(true);
    } else {
      frontMirrorSwitch.setChecked(false);
    }


    timeSwitch = (SwitchCompat) findViewById(R.id.mSlideSwitchView_time);
    timeSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          PreferenceStore.setValue(getApplicationContext(), "setting", "time_stamp", "open");
        } else {
          PreferenceStore.setValue(getApplicationContext(), "setting", "time_stamp", "close");
        }
      }
    });
    String timeStampStr = PreferenceStore.getString(getApplicationContext(), "setting", "time_stamp");

    // Time stamp defaults to off like the shutter sound, with close written back.
    if (timeStampStr == null) {
      timeSwitch.setChecked(false);
      PreferenceStore.setValue(getApplicationContext(), "setting", "time_stamp", "close");
    } else if ("open".equals(timeStampStr)) {
      timeSwitch.setChecked(true);
    } else {
      timeSwitch.setChecked(false);
    }
  }

  /**
   * Maps an index string to its prepared label; e.g. 3 gives the MM/dd/yyyy label. Anything
   * outside 0 to 4, such as 7, falls back to the dash short label, and a non-numeric string makes
   * Integer.valueOf throw NumberFormatException.
   */
  private String formatTimestamp(String timestamp) {
    switch (Integer.valueOf(timestamp)) {
      case 0:
        timestampValue = dashShortDate;
        return timestampValue;
      case 1:
        timestampValue = dashLongDate;
        return timestampValue;
      case 2:
        timestampValue = slashShortDate;
        return timestampValue;
      case 3:
        timestampValue = slashLongDate;
        return timestampValue;
      case 4:
        timestampValue = dotLongDate;
        return timestampValue;
      default:
        timestampValue = dashShortDate;
    }
    return timestampValue;
  }
}
