/*
 * Holds fixed int values under names, as static constants for other code to read; the abstract
 * class has no other members.
 */
package app.resources2;

public abstract class NotificationResources {
      public static final int notification_action_background = 2131235473;
      public static final int notification_bg = 2131235474;
      public static final int notification_bg_low = 2131235475;
      public static final int notification_bg_low_normal = 2131235476;
      public static final int notification_bg_low_pressed = 2131235477;
      public static final int notification_bg_normal = 2131235478;
      public static final int notification_bg_normal_pressed = 2131235479;
      public static final int notification_icon_background = 2131235481;
      public static final int notification_template_icon_bg = 2131235483;
      public static final int notification_template_icon_low_bg = 2131235484;
      public static final int notification_tile_bg = 2131235485;
      public static final int notify_panel_notification_icon_bg = 2131235487;
      /**
       * These two are assigned in a static block rather than inline, so they are not compile-time
       * constants and other classes read them at run time instead of inlining the values.
       */
      public static final int above_shadow;
      public static final int below_shadow;

      static {
            above_shadow = 2131230846;
            below_shadow = 2131230919;
      }
}
