public class AlmeidaODE {

	public static void main(String[] args) {

		//Initial condition 
		double Naive0 = 100;
		double Naive1 = 0;
		double Naive2 = 0;
		double Naive3 = 0;
		double Effector0 = 0;
		double Effector1 = 0;
		double Effector2 = 0;
		double Effector3 = 0;
		double Memory = 0;
		double TReg = 10;
		double naiveInflow = 0; //Naive inflow during response (cells/hour)
		double tRegInflow = 0; //TReg inflow (cells/hour)

		//parameters
		double gN = 0.02; //proliferation rate of naive T cells (/hour)
		double gE = 0.02; //proliferation rate of effector T cells (/hour)
		double gM = 0.05; //proliferation rate of memory T cells (/hour)
		double K = 1000; //Carrying capacity (cells/l)
		double gp = 5e-05; //: growth factor for effector T cells due to pathogen distribution (cells/hour)
		double gM_tilde = 2e-05; //: growth taxis for memory T cells due to effector T cells (l/cell/hour)
		double gR = 0.0001; //: contact growth rate for TReg cells with effector T cells (l/cell/hour)
		double m = 0.1; //: complete effector T cell formation (/hour)
		double mM = 0.01; //memory formation rate (/hour)
		double l = 0.01; //memory formation rate of effectors (/hour)
		double tau = 0.001; //turnover rate of memory cells (/hour)
		double r = 0.0002; //: removal rate of effector T cells by TReg cells (cell/hour)
		double dN = 0.001; //: death rate of naive T cells (/hour)
		double dE = 0.01; //: death rate of effector T cells (/hour)
		double dM = 0.01; //death rate of memory T cells (/hour)
		double dR = 0.01; //: decay rate of TReg cells (/hour)
		double pi_e = 10; //: half saturation constant for TReg cell decay (/hour)
		
		// One step per hour over two weeks, both ends included
		for (int i = 0; i<=14*24; i++) {
			// Integer division gives whole days; i=30 prints as 1 day and 6 hours.
			System.out.println(i/24+" days and "+i%24+" hours");
			System.out.println("Naive0 : "+Naive0);
			System.out.println("Naive1 : "+Naive1);
			System.out.println("Naive2 : "+Naive2);
			System.out.println("Naive3 : "+Naive3);
			System.out.println("TOTAL NAIVE : "+(Naive0+Naive1+Naive2+Naive3));
			System.out.println("Effector0 : "+Effector0);
			System.out.println("Effector1 : "+Effector1);
			System.out.println("Effector2 : "+Effector2);
			System.out.println("Effector3 : "+Effector3);
			System.out.println("TOTAL EFFECTOR : "+(Effector0+Effector1+Effector2+Effector3));
			System.out.println("Memory : "+Memory);
			System.out.println("TReg : "+TReg);
			System.out.println();

			// Explicit Euler step of one hour: each new value is old value plus one hour of net
			// rate. All right-hand sides read only the old values, so order among these lines does
			// not matter.
			double Naive0_new   = Naive0   + naiveInflow                                                   - gN*Naive0  *(1-(Naive0+Naive1+Naive2+Naive3)/K) - dN*Naive0;
			// Each division moves cells one stage up: a stage loses gN times its size times the
			// logistic factor and the next stage gains twice that. With Naive0 at 100 and K at
			// 1000, one hour moves 2*0.02*100*0.9 = 3.6 cells into Naive1.
			double Naive1_new   = Naive1   + 2*gN*Naive0 *(1-(Naive0+Naive1+Naive2+Naive3)/K)             - gN*Naive1  *(1-(Naive0+Naive1+Naive2+Naive3)/K) - dN*Naive1;
			double Naive2_new   = Naive2   + 2*gN*Naive1 *(1-(Naive0+Naive1+Naive2+Naive3)/K)             - gN*Naive2  *(1-(Naive0+Naive1+Naive2+Naive3)/K) - dN*Naive2;
			// The last naive stage gains from its own division instead of passing it on, and
			// drains into effectors at rate m and into memory at rate mM.
			double Naive3_new   = Naive3   + 2*gN*Naive2 *(1-(Naive0+Naive1+Naive2+Naive3)/K)             + gN*Naive3  *(1-(Naive0+Naive1+Naive2+Naive3)/K) - dN*Naive3 - m*Naive3 - mM*Naive3;
			// The effector crowding term uses the effector total against the same K. Effectors
			// removed by TReg contact here and below reappear in Memory.
			double Effector0_new= Effector0+ m*Naive3 + tau*Memory                                         - gE*Effector0 *(1-(Effector0+Effector1+Effector2+Effector3)/K)
																										   - gp*(Effector0+Effector1+Effector2+Effector3)*Effector0 - dE*Effector0 - r*Effector0*TReg;
			double Effector1_new= Effector1+ 2*gE*Effector0*(1-(Effector0+Effector1+Effector2+Effector3)/K) + 2*gp*(Effector0+Effector1+Effector2+Effector3)*Effector0
																			- gE*Effector1 *(1-(Effector0+Effector1+Effector2+Effector3)/K) - gp*(Effector0+Effector1+Effector2+Effector3)*Effector1 - dE*Effector1 - r*Effector1*TReg;
			double Effector2_new= Effector2+ 2*gE*Effector1*(1-(Effector0+Effector1+Effector2+Effector3)/K) + 2*gp*(Effector0+Effector1+Effector2+Effector3)*Effector1
																			- gE*Effector2 *(1-(Effector0+Effector1+Effector2+Effector3)/K) - gp*(Effector0+Effector1+Effector2+Effector3)*Effector2 - dE*Effector2 - r*Effector2*TReg;
			// Like Naive3, the last effector stage keeps its own division and pathogen growth, and
			// drains to memory at rate l.
			double Effector3_new= Effector3+ 2*gE*Effector2*(1-(Effector0+Effector1+Effector2+Effector3)/K) + 2*gp*(Effector0+Effector1+Effector2+Effector3)*Effector2
																			+ gE*Effector3 *(1-(Effector0+Effector1+Effector2+Effector3)/K) + gp*(Effector0+Effector1+Effector2+Effector3)*Effector3 - dE*Effector3 - l*Effector3 - r*Effector3*TReg;
			// Memory grows logistically against K and by contact with effectors, and feeds back
			// into Effector0 at rate tau.
			double Memory_new   = Memory  +mM*Naive3+l*Effector3+r*Effector0*TReg+r*Effector1*TReg+r*Effector2*TReg+r*Effector3*TReg+gM*Memory*(1-Memory/K)+gM_tilde*(Effector0+Effector1+Effector2+Effector3)*Memory-dM*Memory-tau*Memory;
			// TReg loss saturates as effectors rise: with no effectors it is dR*TReg, and with 10
			// effectors (equal to pi_e) it halves.
			double TReg_new     = TReg    +tRegInflow  +gR*(Effector0+Effector1+Effector2+Effector3)*TReg                                                                                                                              -dR*pi_e*TReg                 /(pi_e+(Effector0+Effector1+Effector2+Effector3));
			
			// Assigned only after every new value is computed, so no equation in this step sees a
			// partly updated state.
			Naive0=Naive0_new;
			Naive1=Naive1_new;
			Naive2=Naive2_new;
			Naive3=Naive3_new;
			Effector0=Effector0_new;
			Effector1=Effector1_new;
			Effector2=Effector2_new;
			Effector3=Effector3_new;
			Memory=Memory_new;
			TReg=TReg_new;

		}
	}

}
