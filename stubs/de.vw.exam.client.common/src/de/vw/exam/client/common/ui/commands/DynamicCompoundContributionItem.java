/* Stand-in for the host client's base of its dynamic menu contributions. */
package de.vw.exam.client.common.ui.commands;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

public abstract class DynamicCompoundContributionItem extends CompoundContributionItem {

    protected static final IContributionItem[] NO_ITEM = new IContributionItem[0];
}
