// Stand-in for the host platform's InspectionProjectProfileManager: the project's inspection profile (the defaults here).
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.project.Project;

public final class InspectionProjectProfileManager {
  private static final InspectionProfileImpl PROFILE = new InspectionProfileImpl();

  public static InspectionProjectProfileManager getInstance(Project project) {
    return new InspectionProjectProfileManager();
  }

  public InspectionProfileImpl getCurrentProfile() {
    return PROFILE;
  }
}
