/*
 * Queues requests to enable or disable workbench activities and applies them in one batch when
 * update is called; until then a request has no effect. Both pending sets and the apply step share
 * one lock. Along with the queued ids, update also moves the enabled activities that declare a
 * requirement on them. It drops ids the activity manager does not define, then empties the queues.
 */
package com.ibm.symphony.ui.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityRequirementBinding;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

public class ActivityController {
  public static final String NEW_LINE =
      System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * Ids waiting to be enabled at the next update; because this is a set, repeated requests
   * collapse into one.
   */
  private Set enable;

  private Set disable;

  /**
   * Reassigned by isEnabled and update; getRequiredActivities reads it, so it must be set before
   * that runs.
   */
  private IWorkbenchActivitySupport was;

  private Object lock = new Object();

  private static final String CLASS_NAME = ActivityController.class.getName();

  private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui"); //$NON-NLS-1$

  /**
   * Created eagerly at class load; the private constructor makes this the only instance.
   */
  public static final ActivityController INSTANCE = new ActivityController();

  private ActivityController() {
    enable = new HashSet();
    disable = new HashSet();
  }

  public void enable(String act) {
    logger.info("Acquiring lock prior to enabling " + act); //$NON-NLS-1$
    synchronized (lock) {
      logger.fine("Adding activity " + act + " to ENABLE list"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      enable.add(act);
      logger.info("Releasing lock after enabling " + act); //$NON-NLS-1$
    }
  }

  /**
   * Each id takes the lock separately, so an update running on another thread may apply only part
   * of the array.
   */
  public void enable(String[] acts) {
    for (int index = 0; index < acts.length; index++) {
      enable(acts[index]);
    }
  }

  public void disable(String[] acts) {
    for (int index = 0; index < acts.length; index++) {
      disable(acts[index]);
    }
  }

  public void disable(String act) {
    logger.info("Acquiring lock prior to disabling " + act); //$NON-NLS-1$
    synchronized (lock) {
      logger.fine("Adding activity " + act + " to DISABLE list"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      disable.add(act);
      logger.info("Releasing lock after disabling " + act); //$NON-NLS-1$
    }
  }

  /**
   * For every id in the set, adds the enabled activities that require it, so an activity requiring
   * several queued ids appears several times.
   */
  private List getRequired(Set set) {
    List required = new ArrayList();
    Iterator i = set.iterator();
    while (i.hasNext()) {
      String id = (String) i.next();
      required.addAll(Arrays.asList(getRequiredActivities(id)));
    }
    return required;
  }

  /**
   * Returns false for an id with no activity, and reads the manager under the same lock that
   * update holds.
   */
  public boolean isEnabled(String id) {
    was = PlatformUI.getWorkbench().getActivitySupport();
    synchronized (lock) {
      IActivity activity = was.getActivityManager().getActivity(id);
      if (activity != null) {
        return activity.isEnabled();
      }
      return false;
    }
  }

  /**
   * Decides whether applying the queues would change anything. With enabled {a,b}, disable {b} and
   * nothing to enable, it returns true because b is enabled and not re-enabled. With enabled {a}
   * and enable {a}, it returns false because every wanted id is already on.
   */
  private boolean shouldUpdate(Set changeSet) {
    if (disable.size() == 0 && enable.size() == 0)
      return false;
    List disableList = new ArrayList();
    disableList.addAll(getRequired(disable));
    disableList.addAll(disable);
    List enableList = new ArrayList();
    enableList.addAll(getRequired(enable));
    enableList.addAll(enable);
    Iterator i = disableList.iterator();
    while (i.hasNext()) {
      String id = (String) i.next();
      if (changeSet.contains(id) && !enableList.contains(id)) {
        return true;
      }
    }
    if (changeSet.containsAll(enableList)) {
      return false;
    }
    return true;
  }

  public void update() {
    logger.entering(CLASS_NAME, "update");//$NON-NLS-1$
    if (!PlatformUI.isWorkbenchRunning()) {
      return;
    }
    was = PlatformUI.getWorkbench().getActivitySupport();
    logger.info("Acquiring lock prior to updating activities"); //$NON-NLS-1$
    synchronized (lock) {
      try {
        Set changeSet = new HashSet(was.getActivityManager().getEnabledActivityIds());
        if (!shouldUpdate(changeSet)) {
          logger.info("There are no activity changes so no activity transactions will occur"); //$NON-NLS-1$
          return;
        }
        // Removals come before additions, so an id queued in both sets ends up enabled.
        changeSet.removeAll(getRequired(disable));
        changeSet.removeAll(disable);
        changeSet.addAll(this.getRequired(enable));
        changeSet.addAll(enable);
        // Ids unknown to the activity manager are dropped before the new enabled set is handed to
        // the workbench.
        Set notDefined = new HashSet();
        Iterator i = changeSet.iterator();
        while (i.hasNext()) {
          String id = (String) i.next();
          Set defined = was.getActivityManager().getDefinedActivityIds();
          if (!defined.contains(id)) {
            notDefined.add(id);
          }
        }
        changeSet.removeAll(notDefined);
        was.setEnabledActivityIds(changeSet);
        // Building the id listings is skipped unless FINE logging is on.
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Enabling activities: " + ActivityController.NEW_LINE);//$NON-NLS-1$
          message(changeSet);
          logger.fine("Activities disabled: " + ActivityController.NEW_LINE);//$NON-NLS-1$
          message(disable);
        }
        logger.info("Releasing lock after updating activities"); //$NON-NLS-1$
      } finally {
        // Pending requests are cleared under the lock, even when nothing changed or an exception
        // was thrown, so a request made meanwhile waits for the next update.
        clear();
        logger.exiting(CLASS_NAME, "update");//$NON-NLS-1$
      }
    }
  }// update()

  private void clear() {
    enable.clear();
    disable.clear();
  }

  private void message(Set ids) {
    StringBuffer buf = new StringBuffer();
    Iterator i = ids.iterator();
    while (i.hasNext()) {
      String id = (String) i.next();
      buf.append("ACTIVITY ID = ").append(id).append(NEW_LINE);//$NON-NLS-1$
    }
    logger.fine(buf.toString());
  }

  /**
   * Scans only the currently enabled activities and their requirement bindings; the break records
   * each dependent once even if several of its bindings name the same id.
   */
  private String[] getRequiredActivities(String activity) {
    List theList = new ArrayList();
    Set enabled = was.getActivityManager().getEnabledActivityIds();
    Iterator i = enabled.iterator();
    while (i.hasNext()) {
      String id = (String) i.next();
      IActivity act = was.getActivityManager().getActivity(id);
      Set bindings = act.getActivityRequirementBindings();
      Iterator bindIter = bindings.iterator();
      while (bindIter.hasNext()) {
        IActivityRequirementBinding binding = (IActivityRequirementBinding) bindIter.next();
        if (activity.equals(binding.getRequiredActivityId())) {
          theList.add(id);
          break;
        }
      }
    }
    return (String[]) theList.toArray(new String[0]);
  }// getRequiredActivities
}
