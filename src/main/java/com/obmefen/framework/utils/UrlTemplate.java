package com.obmefen.framework.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlTemplate
{
  /**
   * Public and mutable: each fill rewrites this field, so placeholders that were filled are gone
   * for later calls.
   */
  public String url = "";

  public UrlTemplate(String url) {
    this.url = url;
  }

  /** Replaces each {i} placeholder with the i-th value; placeholders without a value are left as they are. */
  public String fillPlaceholders(String... parameterValues) {
    String tempURL = this.url;

    // Matches only single-digit placeholders, so the count, one past the highest placeholder,
    // covers {0}..{9}.
    Pattern pattern = Pattern.compile("[{][0-9][}]");
    Matcher matcher = pattern.matcher(tempURL);
    int count = 0;
    while (matcher.find())
      count = Math.max(count, matcher.group().charAt(1) - '0' + 1);
    for (int i = 0; i < count; i++) {
      pattern = Pattern.compile("[{]" + i + "[}]");
      matcher = pattern.matcher(tempURL);
      try {
        // The value is quoted, so '$' or '\' in it is kept as it is; missing values are skipped by
        // the empty catch.
        tempURL = matcher.replaceAll(Matcher.quoteReplacement(parameterValues[i]));
      }
      catch (Exception e) {
      }
    }
    this.url = tempURL;
    return this.url;
  }

  public String fillPlaceholder(int index, String parameterValue) {
    String tempURL = this.url;

    Pattern pattern = Pattern.compile("[{]" + index + "[}]");
    Matcher matcher = pattern.matcher(tempURL);
    try {
      // Replaces every occurrence of {index}; an exception, such as from a null value, leaves the
      // URL as it was.
      tempURL = matcher.replaceAll(Matcher.quoteReplacement(parameterValue));
    }
    catch (Exception e)
    {
    }

    this.url = tempURL;
    return this.url;
  }

  public String getUrl() {
    return this.url;
  }
}
