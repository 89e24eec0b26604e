/* Stand-in for the host client's GSScriptGroupTO: the scripts of one group. */
package de.vw.exam.shared.ws1.groovy;

import de.vw.exam.shared.ws1.base.ScriptTO;

import java.util.ArrayList;
import java.util.List;

public class GSScriptGroupTO {

    private final String name;
    private final List<ScriptTO> scripts = new ArrayList<>();

    public GSScriptGroupTO(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ScriptTO> getScripts() {
        return scripts;
    }
}
