/* Stand-in for the host client's CreationResult: what a new-element wizard created, and where. */
package de.vw.exam.client.common.wizards;

import de.vw.exam.shared.ws1.browser.BrowserElementTO;

public class CreationResult {

    private BrowserElementTO createdElement;
    private BrowserElementTO container;

    public BrowserElementTO getCreatedElement() {
        return createdElement;
    }

    public void setCreatedElement(BrowserElementTO createdElement) {
        this.createdElement = createdElement;
    }

    public BrowserElementTO getContainer() {
        return container;
    }

    public void setContainer(BrowserElementTO container) {
        this.container = container;
    }
}
