/*
 * Moves one simulation agent along a planned path of waypoints in an SVG-based 2D environment.
 * setup reads two start-up strings and takes its speed from the maxSpeed of the environment agent
 * whose id matches its local name. It then plans a path with ImageHelper and reports the first
 * waypoint. Each onEnvironmentStimulus advances the agent by as much of the path as speed times
 * the discrete step allows, and reports the new position with the waypoints passed on the way. A
 * PositionUpdate notification resends the stored update; a CollissionAnswer replans from that
 * update's position around the reported objects. The waypoint list, lastIndex, reached, selfPos
 * and lastPosition are the state these callbacks share.
 */
package agents;

import agentgui.envModel.p2Dsvg.imageProcessing.Answer;
import agentgui.envModel.p2Dsvg.imageProcessing.CombinedNameAndPos;
import agentgui.envModel.p2Dsvg.imageProcessing.ImageHelper;
import agentgui.envModel.p2Dsvg.imageProcessing.StepNode;
import agentgui.envModel.p2Dsvg.ontology.ActiveObject;
import agentgui.envModel.p2Dsvg.ontology.Position;
import agentgui.envModel.p2Dsvg.ontology.PositionUpdate;
import agentgui.envModel.p2Dsvg.provider.EnvironmentProviderHelper;
import agentgui.envModel.p2Dsvg.provider.EnvironmentProviderService;
import agentgui.envModel.p2Dsvg.utils.EnvironmentWrapper;
import agentgui.simulationService.SimulationServiceHelper;
import agentgui.simulationService.agents.SimulationAgent;
import agentgui.simulationService.time.TimeModelDiscrete;
import agentgui.simulationService.transaction.EnvironmentNotification;

import datasrc.CollissionAnswer;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.TickerBehaviour;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MovingAgent extends SimulationAgent {

	private static final long			serialVersionUID			= 3603272432049628161L;
	
	// attributes of the agent
	private Position 					lastPosition				= null;	
	/**
	 * Each position this agent reports to the environment is appended here.
	 */
	private ArrayList <Position> posTest= new ArrayList<Position		>();
	/**
	 * Path nodes in travel order, start first. They are filled by inserting at index 0 while
	 * walking parent links back from the returned node, so the node without a parent is left out.
	 */
	private Stack<StepNode> pos= new Stack<StepNode>(); 
	private Position destPos =null;
	/**
	 * Running sum of distance covered, in the divided-by-10 units that speed is applied to;
	 * total_time sums the matching seconds.
	 */
	private double total = 0;
	private double total_time = 0;
	/**
	 * True when the last stimulus ended exactly on a waypoint, so the next stimulus moves on to
	 * the following index. It starts true, so the first stimulus heads for index 1.
	 */
	private boolean reached = true;
	/**
	 * Index into position of the last waypoint reached; once it reaches position.size() the agent
	 * leaves the simulation.
	 */
	private int lastIndex = 0;
	private double speed = 0;
	private int counter = 0;
	
	private SimulationServiceHelper 	simHelper					= null;	
	private Stack <Position> position=new Stack<Position>();
	/**
	 * Current position. After planning it is the same object as position.get(0), so the
	 * setXPos/setYPos calls on it change that list entry too.
	 */
	private Position selfPos = null;
	private TimeModelDiscrete timeModel;
	private double lastStimulusMillis=0;
	private boolean ready = false;
	private EnvironmentProviderHelper helper= null;
	private Position lastPositionInLastSimulationStep = null;
	/**
	 * The second start-up argument, reused as the goal when replanning after a collision.
	 */
	private String target = null;
	/**
	 * Last position update kept for resending, both on a PositionUpdate notification and when
	 * replanning finds no path.
	 */
	private PositionUpdate update = null;
	/**
	 * Set to true by either notification kind and cleared at the start of every stimulus.
	 */
	private boolean hasToWait = false;
	
	
	
	/**
	 * A CollissionAnswer discards the remaining path, plans a new one from the last stored
	 * update's position toward target, and reports its first waypoint. A list notification is only
	 * logged.
	 */
	@Override
	protected void onEnvironmentNotification(EnvironmentNotification notification) {
		super.onEnvironmentNotification(notification);
		
		if ( notification.getNotification() instanceof PositionUpdate){ 
			hasToWait = true;
			try {
				
				update = (PositionUpdate) notification.getNotification();
				simHelper.setEnvironmentInstanceNextPart(getAID(), update);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(getLocalName()+"Send last sucessfull Data again:"+  update.getNewPosition().getXPos()+","+ update.getNewPosition().getYPos());
		}
		else if (notification.getNotification() instanceof ArrayList<?>){
			System.out.println("Notfication arrived!");	
		}
		else if (notification.getNotification() instanceof CollissionAnswer){
			hasToWait = true;
			CollissionAnswer answer = (CollissionAnswer) notification.getNotification();
			
			ImageHelper imageHelper = new ImageHelper(helper);
			
			StepNode way;
			try {
				if(update==null){
					System.out.println("Update is null @"+getLocalName());	
				}
				
				System.out.println("Neue Wegfindung");
				ArrayList<CombinedNameAndPos> kollisions = answer.getCombinedName();
				
				Document doc = helper.getSVGDoc();
				ArrayList<CombinedNameAndPos> adjustedKollisions =new ArrayList<CombinedNameAndPos>();
				// Each collision position becomes a corner in ten-times coordinates: subtract half
				// the element's SVG size divided by 10, then multiply by 10. For example, x 5 with
				// width 20 gives (5 - 1) * 10 = 40.
				for(int i=0;i<kollisions.size();i++){
					Element self = doc.getElementById(kollisions.get(i).getName());
					float width = Float.parseFloat( self.getAttribute("width"));
					float height = Float.parseFloat( self.getAttribute("height"));
					Position pos = kollisions.get(i).getPos();
					Position tmpPos = new Position();
					tmpPos.setXPos(pos.getXPos());
					tmpPos.setYPos(pos.getYPos());
					tmpPos.setXPos((float) (tmpPos.getXPos()-(width/10.0)/2.0));
					tmpPos.setYPos((float) (tmpPos.getYPos()-(height/10.0)/2.0));
					tmpPos.setXPos(tmpPos.getXPos()*10);
					tmpPos.setYPos(tmpPos.getYPos()*10);
					CombinedNameAndPos combined = new CombinedNameAndPos();
					combined.setName(kollisions.get(i).getName());
					combined.setPos(tmpPos);
					System.out.println("ID:" +kollisions.get(i).getName()+"X Pos nacher:"+tmpPos.getXPos());
					System.out.println("ID:" +kollisions.get(i).getName()+"Y Pos naherer:"+tmpPos.getYPos());
					adjustedKollisions.add(combined);
				}
				 // The current step length is passed along with 30; the returned node is the end
				 // of a parent chain that is walked below.
				 way = imageHelper.createPlanImage(adjustedKollisions, update.getNewPosition(), getLocalName(), target,30, ((TimeModelDiscrete) simHelper.getEnvironmentModel().getTimeModel()).getStep().longValue());
			
				// -666/-666 marks that no path was found
				if(way.getX()==-666 && way.getY()==-666){
					System.out.println("Leider hat:" +getLocalName()+" keinen Weg gefunden");	
					System.out.println("Send:"+  update.getNewPosition().getXPos()+","+ update.getNewPosition().getYPos());
					simHelper.setEnvironmentInstanceNextPart(getAID(), update);
					
					 return;
					 }
				// The old path is dropped and lastIndex reset with reached true, so the next
				// stimulus heads for waypoint 1 of the new path.
				this.pos.clear();
				this.position.clear();
				this.lastIndex =0;
				this.reached = true;
				
				System.out.println(getLocalName() +" hat einen Weg gefunden");
				
				while(way.getParent()!=null){
					this.pos.add(0, way);
					way = way.getParent();
				}
				if(this.pos.size()==0){
					System.out.println("Strage");
				return;}
				Element self = doc.getElementById(this.getAID().getLocalName());
				float width = Float.parseFloat( self.getAttribute("width"));
				float height = Float.parseFloat( self.getAttribute("height"));
				
				// Each node becomes the centre of the agent's SVG box, scaled down by 10. For
				// example, node x 40 with width 20 gives (40 + 10) / 10 = 5.
				for(int i=0; i<this.pos.size();i++){
					way = this.pos.get(i);
					Position p = new Position();
					float x =way.getX() +width/2;
					float y =way.getY() +height/2;
					p.setXPos((x)/10);
					p.setYPos((y)/10);
					position.add(p);
				}
				
				Answer agentAnswer=new Answer();
				
				
				if(position.size()>0){
					System.out.println("Got a result:" +getLocalName());
				selfPos = position.get(0);	
				lastPosition = selfPos;
				}
				else{
				System.out.println("ID:" +getLocalName()+" hat seltsamerweise keinen Weg bekommen nach der Kollision...");	
				}
				PositionUpdate posUpdate = new PositionUpdate();
				agentAnswer.setSpeed(new Long((long) speed));
				agentAnswer.setWayToDestination(new ArrayList <Position>());
				System.out.println(getLocalName()+" Position nach der Kolission:"+selfPos.getXPos()+ ","+ selfPos.getYPos());
				posUpdate.setNewPosition(selfPos);
				posUpdate.setCustomizedParameter(agentAnswer);
				posTest.add(selfPos);
				// The new first waypoint is reported with the agent's speed and an empty way.
				simHelper.setEnvironmentInstanceNextPart(getAID(), posUpdate);
				
				
				
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		
			
		}
			
	}
	
	/* (non-Javadoc)
	 * @see jade.core.Agent#setup()
	 */
	@Override
	public void setup(){
		// The simulation service must be found first, because every later report goes through
		// simHelper.
		super.setup();
		// get references to the needed services etc.
		try {
			
			simHelper = (SimulationServiceHelper) this.getHelper("agentgui.simulationService.SimulationService");
			myEnvironmentModel = simHelper.getEnvironmentModel();
		} catch (ServiceException e1) {
			e1.printStackTrace();
		}


		// read information given at start up
		Object[] args = getArguments();
		// Both arguments must exist and be Strings; these lines sit outside any try block, so a
		// failure here ends setup.
		String[] agentArgs = new String[2];
		agentArgs[0] = (String) args[0];
		agentArgs[1] = (String) args[1];
		
	
	
			target = agentArgs[1];
		try {
			helper = (EnvironmentProviderHelper) this.getHelper(EnvironmentProviderService.SERVICE_NAME);
			EnvironmentWrapper envWrap = new EnvironmentWrapper(helper.getEnvironment());
			Vector <ActiveObject> agents = envWrap.getAgents();
			// If no environment agent's id matches the local name, speed stays 0.
			for(Iterator <ActiveObject> obj = agents.iterator(); obj.hasNext();){
				ActiveObject val = obj.next();
				
					if(val.getId().equals(getLocalName())){
						this.speed =val.getMaxSpeed();
					}
					
			}
			ImageHelper imageHelper = new ImageHelper(agentArgs[0], agentArgs[1], helper);
			StepNode way = imageHelper.createPlanImage(agentArgs[0], agentArgs[1], 0,30);
		 double total_distance = 0;
			// Same backward walk as after a collision, also summing the Euclidean segment lengths
			// between nodes.
			while(way.getParent()!=null){
				this.pos.add(0, way);
				if(way.getParent()!=null){
					double distance = Math.sqrt(Math.abs(way.getX()-way.getParent().getX())*Math.abs(way.getX()-way.getParent().getX())+Math.abs(way.getY()-way.getParent().getY())*Math.abs(way.getY()-way.getParent().getY()));	
					total_distance+=distance;
				}
				way = way.getParent();
				
			}
			Document doc = helper.getSVGDoc();
		
			Element self = doc.getElementById(this.getAID().getLocalName());
			float width = Float.parseFloat( self.getAttribute("width"));
			float height = Float.parseFloat( self.getAttribute("height"));
			
			// Same centre-and-divide-by-10 conversion as in onEnvironmentNotification.
			for(int i=0; i<this.pos.size();i++){
				way = this.pos.get(i);
				Position p = new Position();
				float x =way.getX() +width/2;
				float y =way.getY() +height/2;
				p.setXPos((x)/10);
				p.setYPos((y)/10);
				position.add(p);
			}
			Answer answer = new Answer();
			
			if(position.size()>0){
			selfPos = position.get(0);	
			lastPosition = selfPos;
			}
			else{
			System.out.println("ID:" +agentArgs[0]+" hat seltsamerweise keinen Weg bekommen...");	
			}
			PositionUpdate posUpdate = new PositionUpdate();
			answer.setSpeed(new Long((long) speed));
			answer.setWayToDestination(new ArrayList <Position>());
			lastPositionInLastSimulationStep = selfPos;
			posUpdate.setNewPosition(selfPos);
			posUpdate.setCustomizedParameter(answer);
			posTest.add(selfPos);
			System.out.println("Erste ist Position:"+this.getLocalName()+":"+selfPos.getXPos()+ ","+ selfPos.getYPos());
			// A separate copy of the start position, so a later resend of update still carries the
			// start point after selfPos moves.
			this.update =new PositionUpdate();
			Position tmp = new Position();
			tmp.setXPos(selfPos.getXPos());
			tmp.setYPos(selfPos.getYPos());
			this.update.setNewPosition(tmp);
			this.update.setCustomizedParameter(answer);
			simHelper.setEnvironmentInstanceNextPart(getAID(), posUpdate);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	

	
	/**
	 * Advances the agent for one simulation step and reports where it ends, or removes the agent
	 * once all waypoints are passed.
	 */
	@Override
	public void onEnvironmentStimulus() {
		
			this.hasToWait = false;
			lastPositionInLastSimulationStep = selfPos;
			lastStimulusMillis = System.currentTimeMillis();
			try {
				
				
				
				Answer answer =new Answer();
				
				ArrayList<Position> partSolution = new ArrayList<Position>();
				// The two tests together reduce to lastIndex >= position.size(): every waypoint
				// has been passed or the path is empty.
				if(this.lastIndex+1>=this.position.size() && this.lastIndex>=this.position.size()){
					System.out.println(getLocalName()+" wird nicht nicht benötigt");
					
					// On leaving, the sensor is unplugged, a Float.MIN_VALUE position is reported,
					// ready is set and the agent is deleted.
					super.sensorPlugOut();
					PositionUpdate pos = new PositionUpdate();
					Position p = new Position();
					p.setXPos(Float.MIN_VALUE);
					p.setYPos(Float.MIN_VALUE);
				
					pos.setNewPosition(p);
					partSolution.add(selfPos);
					pos.setCustomizedParameter(answer);
					simHelper.setEnvironmentInstanceNextPart(getAID(), pos);
					this.ready = true;
					this.doDelete();
					return;
				}
				
				// Step length in milliseconds converted to seconds; 1000 ms gives 1.0.
				int simulationStep = ((TimeModelDiscrete)myEnvironmentModel.getTimeModel()).getStep().intValue();
				double msInSeconds = (simulationStep)/(double)1000;
				double total_seconds = 0;
				// This advances to the next waypoint only if the previous one was reached; past the
				// end of the path it heads for the last one. Otherwise the agent keeps heading for
				// the stored lastPosition.
				if(reached){
					lastIndex++;
					if(lastIndex<position.size()){
				destPos =	position.get(lastIndex);
					}
					else{
				destPos =	position.get(position.size()-1);
					}
				}
				else{
					destPos = lastPosition;
				}
				
				Position newPos = new Position();
				float xPosDiff = 0;
				float yPosDiff = 0;
				boolean multiStep = false;
				// Each pass checks whether the current leg fits in the remaining step time. Legs
				// that fit are consumed and their end points collected in partSolution; the first
				// leg that does not fit ends the loop with a partial move.
				while(total_seconds<=msInSeconds){
					
				 xPosDiff = (destPos.getXPos() - selfPos.getXPos());
				 yPosDiff = (destPos.getYPos() - selfPos.getYPos());
				 
				
				
				double dist = Math.sqrt(xPosDiff*xPosDiff+yPosDiff*yPosDiff); 
				
				// Distance is divided by 10 before dividing by speed to get the leg's travel time.
				// For example, a difference of (30, 40) has length 50, which becomes 5; at speed 2
				// that is 2.5 s.
				dist=dist/10;
				double seconds = dist/speed;
				total_seconds+=seconds;
				
				if(total_seconds<=msInSeconds){
					
					reached = true;
					total+=dist;
					total_time+=seconds;
					multiStep = true;
					lastIndex++;
					
						// More waypoints remain, so the agent jumps to the reached waypoint and
						// loops on toward the next one.
						if(lastIndex<position.size()){
							selfPos.setXPos(destPos.getXPos());
							selfPos.setYPos(destPos.getYPos());
							destPos =	position.get(lastIndex);
					 newPos.setXPos(selfPos.getXPos());
					 newPos.setYPos(selfPos.getYPos());
					 Position add = new Position();
					 add.setXPos(newPos.getXPos());
					 add.setYPos(newPos.getYPos());
					 partSolution.add(add);
		
					continue;
					
						}
					
					// The last waypoint has been reached. lastIndex is pushed past the end, so the
					// next stimulus takes the leaving branch, and the report goes out here
					// directly.
					selfPos = position.get(position.size()-1);
					 newPos.setXPos(selfPos.getXPos());
					 newPos.setYPos(selfPos.getYPos());
					partSolution.add(newPos);
					total_seconds = simulationStep;
					Position add = new Position();
					add.setXPos(newPos.getXPos());
					add.setYPos(newPos.getYPos());
					posTest.add(add);
					this.lastIndex++;
				PositionUpdate posUpdate = new PositionUpdate();
				posUpdate.setNewPosition(newPos);
				answer.setSpeed(new Long((long) speed));
				answer.setWayToDestination(partSolution);
				posUpdate.setCustomizedParameter(answer);
				simHelper.setEnvironmentInstanceNextPart(getAID(), posUpdate);
			
				return;
				}
				else{
					boolean noTimeLeft = false;
				 reached = false;
				
					// The leg does not fit. Without earlier legs this step, the agent may cover
					// speed * msInSeconds. In the example that is 2 * 1.0 = 2, scaled to 20 units,
					// which takes (0,0) toward (30,40) to (12,16).
					double max = speed*msInSeconds;
					if(multiStep){
				// This is the time left after earlier legs: the step minus the time spent before
				// this leg. A 0.5 s leg then a 2 s leg in a 1 s step gives |1 - 2.5 + 2| = 0.5, so
				// speed 2 allows 1, or 10 units.
				double dif =Math.abs( msInSeconds-total_seconds+seconds);
				total_time+=dif;
				if(msInSeconds-total_seconds+seconds<0){
					noTimeLeft = true;
				}
						max = speed*dif;	
					}
					
					else{
						 total_time+=msInSeconds;
						 // Pushes total_seconds past the step so the while loop ends after this
						 // partial move.
						 total_seconds = msInSeconds+1;
					}
							
					if(!noTimeLeft){
					total+=max;
			
				// This scales the allowance back by 10. The agent then moves that far along the
				// line to the target, so each axis gets its share of the allowance. An axis whose
				// difference is zero stays put.
				max = max*10;	
				multiStep = false;
				double correctXDif = 0;
				double correctYDif = 0;
				if(xPosDiff!=0){
					correctXDif = max*xPosDiff/(dist*10);
				}
				if(yPosDiff!=0){
					correctYDif = max*yPosDiff/(dist*10);
				}
				double newXValue =selfPos.getXPos() +  correctXDif ;
				double newYValue =selfPos.getYPos() +  correctYDif ;				
				 newPos.setXPos((float) newXValue);
				 newPos.setYPos((float) newYValue);
				 // The destination is stored so the next stimulus, with reached false, keeps
				 // heading for it.
				 lastPosition = new Position();
				 lastPosition.setXPos(destPos.getXPos());
				 lastPosition.setYPos(destPos.getYPos());
				 selfPos.setXPos(newPos.getXPos());
				 selfPos.setYPos(newPos.getYPos());
					
					
				}
				else{
				 // No time is left, so the position is not advanced. Only the destination is
				 // remembered for the next stimulus.
				 lastPosition = new Position();
				 lastPosition.setXPos(destPos.getXPos());
				 lastPosition.setYPos(destPos.getYPos());
				 reached =false;
						}
				}
				
				
				}
				
				
				
				// Reports the final position of this step, with every point passed, as the way to
				// destination.
				PositionUpdate posUpdate = new PositionUpdate();
				 Position add = new Position();
				 add.setXPos(newPos.getXPos());
				 add.setYPos(newPos.getYPos());
				partSolution.add(add);
				posUpdate.setNewPosition(newPos);
				answer.setSpeed(new Long((long) speed));
				answer.setWayToDestination(partSolution);
				posUpdate.setCustomizedParameter(answer);
				posTest.add(newPos);
				simHelper.setEnvironmentInstanceNextPart(getAID(), posUpdate);
			
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		
		
	}
	
	
		
	/**
	 * Ticker that measures the milliseconds elapsed since onEnvironmentStimulus last set
	 * lastStimulusMillis, against a 1000 ms threshold.
	 */
	class CheckStimulusBehaviour extends TickerBehaviour{
		
		
		public CheckStimulusBehaviour(Agent a,long period) {
			    super(a, period);
				}
		
		@Override
		protected void onTick() {
			
			double ms = System.currentTimeMillis()-lastStimulusMillis;
			if(ms>=1000){
			}
				
			
			
		}

		
		
		
	}
	

}
