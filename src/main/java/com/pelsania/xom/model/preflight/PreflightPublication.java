package com.pelsania.xom.model.preflight;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.exceptions.OperationException;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.concurrent.NetworkExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Represents a publication.
 */

public class PreflightPublication implements Serializable, Comparable<PreflightPublication>
{
   /* ========== Static ========== */

   @Inject
   static SignalFactory _signalFactory;

   private static final long serialVersionUID = 1L;

   /* ========== Inject ========== */

   @Inject
   EntityFactory _entityFactory;

   @Inject
   NetworkExecutor _netExecutor;

   @Inject
   SettingsService _settingsService;

   /* ========== Serializable Fields ========== */

   private String _id;
   private String _title;
   private String _name;
   private String _href;
   private ArrayList<String> _permissions = null;


   /* ========== Accessors ========== */

   /**
    * @return the publication identifier.
    */
   public String getId()
   {
      return _id;
   }

   /**
    * @return the publication title.
    */
   public String getTitle()
   {
      return _title;
   }

   /**
    * @return the href for the logo
    */
   public String getLogoHref()
   {
      return getEdsPublication().getCurrent().getLogoHref();
   }

   /**
    * @return the list of permissions
    */
   public ArrayList<String> getPermissions() { return _permissions; }

   /**
    * @return the logo href changed signal.
    */
   public Signal<String> getLogoHrefChangedSignal()
   {
      return _logoHrefChanged;
   }


   /* ========== Derived ========== */

   private SignalFactory.SignalImpl<String> _logoHrefChanged = null;

   /**
    * With a null href, the path defaults to "/publication/" plus the id, e.g. "/publication/abc".
    */
   public PreflightPublication(String id, String title, String name, String href, ArrayList<String> permissions)
   {
      _id = id;
      _title = title;
      _name = name;
      if (null != href) {
         _href = href;
      }
      else {
         _href = "/publication/" + id;
      }
      _permissions = permissions;

      // init() performs the injection, so the settings service is only available afterwards.
      init();

      // Append the device segment to the href.
      _href += "?deviceSegment=" + _settingsService.getSegmentName();
   }

   /**
    * Rebuilds the transient state (injected services, signal, flags, update task) that writeObject
    * does not store; it is called from both the constructor and readObject.
    */
   private void init()
   {
      // Injection goes through the application graph because instances are created with new or by
      // deserialization, not by the graph itself.
      MainApplication.getApplication().getApplicationGraph().inject(this);

      _logoHrefChanged = _signalFactory.createSignal();
      _isRecent = new AtomicBoolean(false);
      _hasLoadedEdsPublication = new AtomicBoolean(false);
      _isEdsPublicationUpdating = new AtomicBoolean(false);

      _updateEdsPublicationRunnable = new Runnable()
      {
         @Override
         public void run()
         {
            // The current publication and its logo href are captured before the update so the href
            // can be compared with the new one afterwards (a refresh may update it in place).
            Publication currentPublication = getEdsPublication().getCurrent();
            String currentLogoHref = currentPublication.getLogoHref();

            // If this is a shell publication, then we need to trigger a refresh to force the system to load
            // the details.  Otherwise we can call check-for-update to work with the server to determine
            // whether to make the update happen or not.
            Operation op;
            if (currentPublication.isShell())
            {
               op = currentPublication.refresh();
            }
            else
            {
               op = getEdsPublication().checkForUpdate();
            }
            try
            {
               op.waitForCompletion();
               if (op.getState() == OperationState.COMPLETED)
               {
                  // Uses the same monitor as getEdsPublication so the reference cannot be swapped
                  // while it is being lazily loaded.
                  synchronized (_hasLoadedEdsPublication)
                  {
                     getEdsPublication().update(false);

                     Publication newPublication = getEdsPublication().getCurrent();
                     // The signal fires only when the logo href really changes; Objects.equals
                     // treats two nulls as equal.
                     if (!Objects.equals(currentLogoHref, newPublication.getLogoHref()))
                     {
                        _logoHrefChanged.dispatch(newPublication.getLogoHref());
                     }
                  }
               }
            }
            catch (OperationException | InterruptedException e)
            {
               DpsLog.d(DpsLogCategory.OPERATIONS, "Failed to update Publication");
            }
            finally
            {
               _isEdsPublicationUpdating.set(false);
               _isRecent.set(true);
            }
         }
      };
   }

   /**
    * Custom stream format: a leading long, then the five fields in a fixed order. readObject must
    * read them in exactly this order.
    */
   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeLong(1L);
      out.writeObject(_id);
      out.writeObject(_title);
      out.writeObject(_name);
      out.writeObject(_href);
      out.writeObject(_permissions);
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      // The leading long is read and ignored.
      in.readLong();
      _id = (String)in.readObject();
      _title = (String)in.readObject();
      _name = (String)in.readObject();
      _href = (String)in.readObject();
      _permissions = (ArrayList<String>) in.readObject();

      init();
   }

   @Override
   public int compareTo(PreflightPublication another)
   {
      // Orders by title ignoring case; a null title throws a NullPointerException.
      return this._title.compareToIgnoreCase(another._title);
   }

   /**
    * True once an update attempt of the publication has finished.
    */
   private AtomicBoolean _isRecent = new AtomicBoolean(false);

   /**
    * This lock is used to ensure that the unversioned reference is only created once.
    */
   private AtomicBoolean _hasLoadedEdsPublication = new AtomicBoolean(false);

   /**
    * This flag is used as a switch to ensure that only a single background operation at a time is
    * running in response to a call to {@link #refreshEdsPublication()}. Calling refresh while an
    * update is pending will be ignored.
    */
   private AtomicBoolean _isEdsPublicationUpdating = new AtomicBoolean(false);

   /**
    * A version-less reference to the Publication referred to by this instance.
    */
   private UnversionedReference<Publication> _edsPublication = null;

   /**
    * This lazy-accessor for the Publication instance instantiates the reference, creating and
    * persisting it if necessary.
    * @return the version-less reference to the Publication entity.
    */
   public UnversionedReference<Publication> getEdsPublication()
   {
      // compareAndSet inside the monitor makes the load-or-create happen once; later callers get
      // the cached reference, which stays null if creation failed.
      synchronized (_hasLoadedEdsPublication)
      {
         if (_hasLoadedEdsPublication.compareAndSet(false, true))
         {
            // For example, the id "abc" is looked up as "urn:abc".
            String edsid = "urn:" + _id; // Unversioned URNs are namespaced with "urn:"
            synchronized (UnversionedReference.DATABASE_LOCK)
            {
               try
               {
                  _edsPublication = UnversionedReference.getDao().queryForId(edsid);
               } catch (SQLException e)
               {
                  DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load unversioned Publication reference from database");
               }
            }

            // Reaches here on either a missing row or a SQL error, so a database failure also
            // leads to a new publication being created.
            if (_edsPublication == null)
            {
               Publication publication = _entityFactory.createPublication(_id, _href);
               publication.backgroundPersist();
               _edsPublication = publication.getPublication();
            }
         }
      }
      return _edsPublication;
   }

   /**
    * Schedule a future update of the publication
    */
   private Runnable _updateEdsPublicationRunnable;
   public void refreshEdsPublication()
   {
      // The task is submitted only when no update is pending; the update runnable clears the flag
      // when it finishes.
      if (_isEdsPublicationUpdating.compareAndSet(false, true))
      {
         _netExecutor.execute(_updateEdsPublicationRunnable);
      }
   }
}
