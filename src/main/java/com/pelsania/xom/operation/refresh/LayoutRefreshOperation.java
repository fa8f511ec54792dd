package com.pelsania.xom.operation.refresh;

import com.pelsania.xom.model.CardTemplate;
import com.pelsania.xom.model.Layout;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.vo.CardTemplateDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.model.vo.LayoutDescriptor;
import com.pelsania.xom.model.vo.LinkDescriptor;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.exceptions.OperationException;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * 
 * This class governs the process for returning accurate layout data from the delivery server to local storage and into memory.
 * 
 */
public class LayoutRefreshOperation extends EntityRefreshOperation {
    private final Layout _layout;

    /**
     * The constructor
     * 
     * @param layout The layout that will be updated.
     */
    public LayoutRefreshOperation(Layout layout)
    {
        super(layout);
        _layout = layout;
    }

    /**
     * Set by card template refresh tasks on other threads; if several fail, whichever wrote last
     * is the one rethrown.
     */
    private Exception _exception;
    @Inject EntityFactory _entityFactory;
    @Inject BackgroundExecutor _executor;

    /**
     * {@inheritDoc}
     * <p/>
     * This method is called by {@link EntityRefreshOperation} when it's ready to process the dependencies for updating the model object
     * graph. Card templates linked from the layout are created and persisted, shell templates are refreshed, and the method waits
     * until all of them are done.
     */
    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        LayoutDescriptor desc = (LayoutDescriptor)newDesc;
        
        // Process card templates
        LinkDescriptor link = desc.links.get("cardTemplates");
        if(link != null)
        {
            List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>)link.otherData.get("cardTemplates");
            // One count per descriptor, released at once for non-shell templates or by the refresh
            // task's finally block, so await returns only after every template is handled. An
            // empty list gives a zero count and no wait.
            final CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());
            for(CardTemplateDescriptor cardTemplateDescriptor : cardTemplateDescriptors)
            {
                CardTemplate template = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
                // Every template is persisted whether or not it is a shell.
                template.persist();
                
                if(template.isShell())
                {
                    _executor.execute(refreshCardTemplate(template, latch));
                }
                else
                {
                    latch.countDown();
                }
            }

            // Blocks until all shell refreshes finish; any failure fails this layout refresh
            // before the layout itself is updated.
            latch.await();
            if(_exception != null)
            {
                throw _exception;
            }
        }
    }
 
    /**
     * This method triggers an update for a card template.
     * 
     * @param template The {@link CardTemplate} to be updated.
     * @param latch A {@link CountDownLatch}, to track the completion of this card template. 
     * @return A {@link Runnable}, which is the actual refresh operation for the given card template.
     */
    private Runnable refreshCardTemplate(final CardTemplate template, final CountDownLatch latch)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // An end state other than COMPLETED counts as a failure; the finally block
                    // releases the latch on every path.
                    EntityRefreshOperation op = template.refresh();
                    op.waitForCompletion();
                    if(!op.getState().equals(OperationState.COMPLETED))
                    {
                        _exception = new Exception("Failed to refresh CardTemplate");
                    }
                }
                catch(InterruptedException e)
                {
                    _exception = new Exception("CardTemplate update was interrupted", e);
                }
                catch(OperationException e)
                {
                    _exception = new Exception("CardTemplate update didn't start correctly",e);
                }
                finally
                {
                    latch.countDown();
                }
            }
        };
    }

    @Override
    public String getThreadDescription()
    {
        return _layout.toString();
    }
}
