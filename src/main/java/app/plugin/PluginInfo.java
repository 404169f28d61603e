/*
 * Declares the read and control surface of a plugin record. It has boolean state checks, accessors
 * returning the property types from app.property, raw List accessors, three setters and three
 * no-argument operations (refresh, reset, clear). No implementation appears here, so what each
 * call computes or changes depends entirely on the class that implements it.
 */
package app.plugin;

import app.property.Config;
import app.property.Descriptor;
import app.property.EntryType;
import app.property.Filter;
import app.property.Handler;
import app.property.Limits;
import app.property.Location;
import app.property.Message;
import app.property.Name;
import app.property.Options;
import app.property.Origin;
import app.property.Owner;
import app.property.OwnerInfo;
import app.property.Parent;
import app.property.Permissions;
import app.property.Result;
import app.property.Schedule;
import app.property.Scope;
import app.property.Settings;
import app.property.Source;
import app.property.Spec;
import app.property.Status;
import app.property.Title;
import app.property.Uid;
import app.property.Version;

import java.util.List;

public interface PluginInfo {

    /**
     * Along with setOwner and setHandler, this is one of the three setters; the other state can
     * only be read through this interface.
     */
    void setEntryType(EntryType entryType);

    boolean isReady();

    Config getConfig();

    void setOwner(Owner owner);

    boolean isOptional();

    boolean isReadOnly();

    /**
     * This List is raw, like every other List returned here: its element type is not declared, so
     * callers have to cast the elements they read.
     */
    List getGroups();

    /**
     * refresh, reset and clear take no arguments and return nothing, so a caller can see their
     * effect only through later getter calls.
     */
    void refresh();

    Settings getSettings();

    Permissions getPermissions();

    Schedule getSchedule();

    Message getMessage();

    Limits getLimits();

    boolean isEmpty();

    boolean isSystem();

    Spec getSpec();

    boolean isClosed();

    boolean isEditable();

    Scope getScope();

    boolean isDirty();

    boolean isRemovable();

    boolean isLocked();

    boolean isCached();

    List getChildren();

    boolean isLoaded();

    List getMetadata();

    boolean isRunning();

    boolean isStarred();

    boolean isBuiltIn();

    Parent getParent();

    Origin getOrigin();

    boolean isInstalled();

    boolean isTaggable();

    boolean isLinked();

    boolean isSelected();

    boolean isDefault();

    List getWarnings();

    boolean isPaused();

    boolean isAllowed();

    Name getName();

    Source getSource();

    Title getTitle();

    Uid getUid();

    Version getVersion();

    List getEntries();

    Descriptor getDescriptor();

    boolean isFinal();

    List getFeatures();

    List getExtras();

    boolean isHelper();

    void reset();

    boolean isSubscribed();

    Location getLocation();

    boolean isVisible();

    List getRoutes();

    Options getOptions();

    void setHandler(Handler handler);

    void clear();

    Status getStatus();

    boolean isEnabled();

    Filter getFilter();

    Result getResult();

    List getAliases();

    List getTags();

    boolean isShared();

    List getItems();

    List getDependencies();

    OwnerInfo getOwnerInfo();

    boolean isHidden();

    boolean isActive();
}
