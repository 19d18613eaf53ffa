/*
 * Holds the activity as a CameraCapture record listener but adds no callback code of its own.
 */
package org.syneno.libkiracamera.activity;

import org.syneno.libkiracamera.render.CameraCapture;

final class TemplateKiraCameraActivity$30
  implements CameraCapture.OnRecordListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$30(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }
}
