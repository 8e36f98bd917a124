/*
 * Computes whole years of age from a birth date, measured against the current date in the default
 * calendar, and returns -1 for a null date.
 */
package com.elrorio.adsdk.ads.util;

import java.util.Calendar;
import java.util.Date;

public class AgeUtils {
  public static int calculateAge(Date dateOfBirth) {
    int age;
    if (dateOfBirth == null) {
      age = -1;
    } else {
      Calendar birthDate = Calendar.getInstance();
      birthDate.setTime(dateOfBirth);
      Calendar currentDate = Calendar.getInstance();
      age = currentDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
      // One year is taken off if this year's birthday has not come yet. For example, someone born
      // on the 20th of a month and checked on the 10th of that month gets one year less.
      if (currentDate.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)) {
        age--;
      } else if (currentDate.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH) &&
          currentDate.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH)) {
        age--;
      }
    }
    return age;
  }
}
