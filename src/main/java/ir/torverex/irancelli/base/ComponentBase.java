/*
 * Abstract base that joins BaseComponent with ComponentContract; its public constructor accepts a
 * ComponentConfig but only chains to the empty private constructor.
 */
package ir.torverex.irancelli.base;

import ir.torverex.irancelli.config.ComponentConfig;
import ir.torverex.irancelli.component.BaseComponent;
import ir.torverex.irancelli.component.ComponentContract;

public abstract class ComponentBase extends BaseComponent implements ComponentContract{
	@SuppressWarnings("unused")
	private ComponentBase(){
	}

	@SuppressWarnings("unused")
	public ComponentBase(ComponentConfig config){
		this();
	}
}
