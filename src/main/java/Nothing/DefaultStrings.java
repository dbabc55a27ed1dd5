/*
 * Fills the shared Strings labels with English text: menu and dialog words, game and card-rule
 * messages, farm, house and account texts, and the resource pack paths. TransferMenu reads these
 * as static members of Strings, such as Strings.modeLabels and Strings.farmPath, so building this
 * object replaces the text that screen reads. Arrays are read by position, so each array's order
 * and length must match the indexes that screens use.
 */
package Nothing;

public final class DefaultStrings extends Strings {
	/**
	 * Each assignment stands alone and reads no other field. Order matters only for feedQuestions,
	 * whose array must exist before its slots are filled.
	 */
	public DefaultStrings() {
		waitMessage = "Please wait";
		menu = "Menu";
		close = "Close";
		ok = "OK";
		update = "Update";
		autoFindBoard = "Auto find board";
		// Both game name arrays hold four entries, so an index into either runs from 0 to 3.
		gameNames = new String[]{"Diamond", "Bầu cua", "Gomoku", "CN chess"};
		gameNamesShort = new String[]{"Tien Len", "Phom", "Gomoku", "CN chess"};
		readyLabel = "Ready";
		notReady = "Not ready";
		startLabel = "Start";
		yes = "Yes";
		no = "No";
		message = "Message";
		changeBet = " Change bet";
		setPlayers = "Set number of players";
		textEntryLabel = "Set password";
		exitBoard = "Exit board";
		kick = "Kick";
		continueGame = "Continue";
		addFriend = "Add friend";
		fire = "Fire";
		confirm = "Skip";
		// TransferMenu appends coin and gold straight after a number, so stats[0] of 150 shows as
		// "150Coin".
		coin = "Coin";
		gold = "Gold";
		draw = "Draw";
		// Entry i reads i + 2 players, so index 0 is two players and index 2 is four.
		playerCounts = new String[]{"2 players", "3 players", "4 players"};
		setCardOk = "Set card ok";
		bet = "Bet";
		youAreKicked = "You are kicked.";
		setPasswordSuccess = "Set password success.";
		enemyExitWin = "Enemy exit. You win";
		forceFinish = "Force Finish";
		send = "Send Message";
		connecting = "Connecting";
		loggingIn = "Logging in";
		select = "Select";
		exitQuestion = "Do you want to exit?";
		skipQuestion = "Do you want to skip?";
		mustFireSpades = "You must fire three spades first.";
		notSameOnTable = "Not same or smaller on table.";
		dollar = "$";
		firstTurn = "First turn.";

		roomPrefix = "Room ";
		goadPrefix = "Goad ";
		youFireFirst = "You fire the first.";
		enemyFireFirst = "Enemy fire the first.";
		// Entries 0, 1 and 3 end in ": " and expect a value after them, while entry 2 is a bare
		// word.
		statusLabels = new String[]{"Main level: ", "Farm level: ", "Level", "Fish level: "};
		MSG_OVERLINE = "Six point no win";
		MSG_BLOCKED_SIX = "Block 2 way no win";
		passwordLabel = "Password:";
		connectFail = "Connecting fail. Check connection, choose another city or upadate city list";
		illegalMoveSound = "Can not move";
		checkSound = "Checkmate";
		buy = "Buy";
		friend = "Friend";
		options = "Options";
		eat = "Eat";
		get = "Get";
		downPhom = "Down Phom";
		onlyOneCard = "You only fire one card.";
		notSelectCard = "You not select card.";
		breakPhomWarning = "If fire this card, you will break Phom";
		waitTurn = "Wait you turn.";
		invalidMeld = "Wrong Phom.";
		tooManyCards = "You select too many cards.";
		notPhom = "Not Phom.";
		viewInformation = "View information";
		goToBoard = "Go to board..";
		moneyLabel = "Money: ";
		enterLabel = "join";
		// Each resource pack path starts with "/"; TransferMenu passes farmPath to
		// ResourceLoader.load before it loads the "coin" image.
		imgPath = "/img.av";
		fontPath = "/font.av";
		bgPath = "/bg.av";
		farmPath = "/farm.av";
		effectPath = "/effect.av";
		boardPack = "/ongame.av";
		iconResources = "/main.av";
		dialLuckyPath = "/dialLucky.av";
		// TransferMenu uses numberLabel as the prompt of its amount input.
		numberLabel = "Number: ";
		priceLabel = "Price: ";
		// nameLabel and mainAccountLabel end with a separator because TransferMenu's expanded view
		// appends the player's label and score to them.
		nameLabel = "Name: ";
		pant = "Pant ";
		cloth = "Cloth ";
		hair = "Hair ";
		buyQuestion = "Do you want to buy?";
		poses = new String[]{"Jump", "Lie", "Sit", "Kneel"};
		chooseMoneyKind = "Choose kind of money you want to buy?";
		// TransferMenu treats an item hint that contains httpPrefix as a link, and replaces
		// usernameTag in that hint with the player's label before it asks to open it.
		httpPrefix = "http://";
		usernameTag = "@username";
		mainAccountLabel = "Main Account: ";
		farmAccountLabel = "Farm Account: ";
		incomeLabel = "Income: ";
		getFarmData = "Get farm data...";
		getData = "Get data..";
		warehouse = "Warehouse";
		roomTypes = new String[]{"Primary rooms", "Intermediate rooms", "High defense rooms."};
		won = "Won";
		messageTitle = "Disconnect";
		winner = "Win";
		lose = "Lose";
		giveUp = "Give up";
		bittenByDog = "You are bitten by dog";
		enemyNotReady = "Enemy not ready";
		exitLabel = "Exit";
		// Each of the five rows holds two choices followed by the row's title, so the Sound row
		// has two empty choice texts.
		optionTable = new String[][]{{"Show", "Hide", "Name"}, {"Show", "Hide", "Directions"}, {"", "", "Sound"}, {"GPRS", "Wifi", "Connect"}, {"Tiếng việt", "English","Language"}};
		done = "Done";
		areaFull = "Area is full.";
		areaPrefix = "Area ";
		cardMissing = "Your card is missing.";
		upTwoCards = "Up tow cards.";
		chat = "Chat";
		clear = "Clear";
		houseZones = new String[]{"Houses", "Ecological", "Airport", "Center Zone", "Green Park", "VIP Zone", "Suburb", "Farm"};
		joining = "Joining ";
		storeEmpty = "Store empty.";
		watering = "Watering";
		landing = "Landing";
		emptyPrefix = "Empty ";
		sell = "Sell";
		dontBeGreedy = "Don't be greedy.";
		plantsBreak = "Plants here, do you want to break ?";
		diarrhea = "Diarrhea";
		flu = "Flu";
		hungry = "Hungry";
		tired = "Tired";
		milk = "Milk";
		chickenEgg = "Chicken egg";
		cannotEnterFarm = "Can not enter farm.";
		buyProducts = "Do you want to buy products ?";
		hours = "Hours";
		seeds = "Seeds";
		item = "Item";
		cannotEnterOther = "Can not enter other's farm.";
		seedStore = "Seed store";
		arrestedWhileHound = "You have arrested while hound.";
		foodEmpty = "Food empty.";
		// The array is sized to three before its slots are filled; slots 0, 1 and 2 ask about cow,
		// pig and dog in that order.
		feedQuestions = new String[3];
		feedQuestions[0] = "Do you want to feed cow ?";
		feedQuestions[1] = "Do you want to feed pig ?";
		feedQuestions[2] = "Do you want to feed dog ?";
		productSellMoney = "Product sell money: ";
		myself = "Myself";
		next = "Next";
		login = "Login";
		remember = "Remember";
		register = "Register";
		forgotPassword = "Forgot password";
		accountName = "Account name";
		faqs = "FAQs";
		gameUpdate = "Game update";
		support = "Support";
		clearCache = " Clear cache";
		already = "Already";
		phoneNumberHint = "You have to use your registered phone number to get the password.";
		usingPhoneQuestion = "Are you using the registered phone number?";
		remove = "Remove";
		disagree = "Disagree";
		viewRules = "View Rules";
		mustAcceptTerms = "You must accept terms and agreements before going on.";
		accountLabel = "Account:";
		passwordWord = "Password";
		selectCity = "Select City";
		rememberPassword = "Remember password";
		messages = "Messages";
		sendGift = "Send gift";
		beat = "Beat";
		kiss = "Kiss";
		viewInfo = "View info";
		privateMessage = "Private message";
		labelAction = "Aciton";
		feelings = "Feelings";
		trade = "Trade";
		givingFlowers = "Giving flowers to ";
		withWord = "With ";
		refused = "Refused";
		friendships = new String[]{"Level: ", "Friendly", "Harassed", "Stylish", "Happy", "Healthy"};
		index = "Index";
		buyItem = "Buy item";
		detail = "Detail";
		haveLabel = "Have: ";
		// TransferMenu uses entry 0 as the recharge title and right soft-key label, entry 1 as the
		// title when LevelWorld.level is 25, and entry 2 as the title of its expanded account
		// view.
		modeLabels = new String[]{"Recharge", "Transfer money", "Myself"};
		// TransferMenu paints these two rows in transfer mode and uses the array's length as the
		// number of rows the highlight steps over; its amount handler sends 1 for row 0 and 0 for
		// row 1.
		transferModes = new String[]{"Main Acc to Farm Acc", "Farm Acc to Main Acc"};
		recharge = "RECHARGE";
		closeTab = "Close Tab";
		beginChat = "Begin chat with  ";
		loadoutTitle = "Create character";
		genders = new String[]{"Male", "Female"};
		face = "Face ";
		createFailed = "Creating character failed.";
		moneyUnchanged = "Money and level not change";
		levelLabel = "Level:";
		cancelLabel = "Cancel";
		canHarvest = "Can harvest now";
		robbed = "Robbed";
		container = "Container";
		deleteItemQuestion = "Do you want to delete this item ?";
		durability = "Durability: ";
		messageSent = "Message sent.";
		cannotSendMessage = "Can not send message.";
		quitWarning = "You will lose if you quit. Do you want to quit ?";
		listenLevels = new String[]{"Listen minimum", "Listen medium", "Listen maximum"};
		// The seven card types and the eight bomb types below are read by index, so their order
		// must stay fixed.
		cardTypes = new String[]{"Single", "Straight", "Pair", "Triple", "3-pair sequence", "4-pair sequence", "Four-of-a-kind"};
		bombTypes = new String[]{"Bomb 2-black", "Bomb 2-red", "Bomb a pair of 2-black", "Bomb a pair of 2-red", "Bomb a pair of 1-red and 1-black", "Bomb 3-pair sequence", "Bomb four-of-a-kind", "Bomb 4-pair sequence"};
		informations = "Informations";
		changePassword = "Change password";
		finish = "Finish";
		// The five change-password prompts run in order: current, new, new again, then the two
		// mismatch messages.
		passwordPrompts = new String[]{"Please enter your current password.", "Please enter new password.", "Please enter new password again.", "Two new password must be the same.", "New password must be different from the old password."};
		toss = "Toss";
		bitten = "Bitten";
		missed = "Missed";
		fishBittenLabel = "Number of fish bitten: ";
		achievement = "Achievement";
		// Four entry errors, read by index.
		passwordErrors = new String[]{"You did not enter a name", "You did not enter a password", "You did not enter the password.", "Two new password must be the same."};
		reenter = "Re-enter";
		flowerEffects = new String[]{"Fall flower", "Fly heart"};
		inviteFriends = " Invite friends";
		sendToFriends = "Send to friends";
		phoneNumber = "Phone number";
		chooseNumberHint = "You can choose number from menu / list";
		otherGames = "Other games";
		upgradeCofferQuestion = "Do you want to upgrade the coffer ?";
		// TransferMenu shows this question before it opens a link from an item hint.
		leaveGameJoinQuestion = "Do you want to leave game to join this?";
		serialErrors = new String[]{"You did not enter serial number.", "You did not enter card number."};
		day = "Day";
		helped = "Thief";
		food = "Food";
		luckyDraw = "Lucky Draw";
		dialItemQuestion = "Do you want to dial this item ?";
		forever = "Forever";
		buyItemWithPrice = "Do you want to buy this item with price";
		set = "Set";
		decorateHouse = "Decorate house";
		buyFurniture = "Buy Furniture";
		floorWallpaper = "Floor, wallpaper";
		moveSell = "Move, sell";
		noItemsHere = "No items here";

		moveAction = "Move";
		rotate = "Rotate";
		sellItemQuestion = "Do you want to sell this item?";
		cannotPutHere = "You can not put it here.";
		haveItemHere = "Have a item here";
		nearWall = "This item have to put near by the wall.";
		noFriendArea = "You do not have friend o this area.";
		goHome = "Go home";
		visitFriend = "Visit your friend house";
		forWord = "For";
		donation = "Donation";
		// Each resolution entry is a path segment with a leading slash.
		resolutions = new String[]{"/normal", "/medium", "/hd"};
		emptyString = "";
		useOptions = new String[]{"Send to inventory?", "Use?", "Add to basket?", "Send to inventory?"};
		upgradeStore = "Upgrade store";
		cityUnavailable = "The city is not available,Please, login different city or login later.";
		chay = "Chay";
		uLetter = "U";
		denU = "Den U";
		invitedBy = "You were invited by ";
		doYouWant = "Do you want ?";
		basket = "Basket";
		connectionFailed = "Connection failed. Please, check GPRS/3G/Wifi again.";
		// Three rows of two words, one row for each credential field.
		credentialLabels = new String[][]{{"Current", "Password"}, {"New", "Password"}, {"Confirm", "Password"}};
		kickedOut = "You were kicked out.";
		constructing = "Constructing";
		roomList = "ROOM LIST";
		roomName = "Room name";
		empty = "Empty";
		chooseLanguage = "Chọn ngôn ngữ";
		restartLanguage = "Please restart the game to select language.";
		dial = "Dial";
		// TransferMenu passes these two rows of two words to FormDialog together with two text
		// inputs, one row for each input.
		serialCardLabels = new String[][]{{"Serial", "number"}, {"Card", "number"}};
		levelNames = new String[]{"Tiến Lên", "Phỏm", "Caro", "Cờ Tướng", "Recharge"};
referralHint = "Please enter referral code.";
		// Read by screens that had no entry above.
		back = "Back";
		animalsTab = "Animals";
		productsTab = "Products";
		buildingTitle = "Buildings";
		// Entry 0 is a prefix ending in ": ", and the other five are plain names.
		cityLabels = new String[]{"City: ", "Food", "Wood", "Stone", "Gold", "People"};
		claimRejected = "You can not take this card.";
		LABEL_PICK = "Pick";
		leaveFarm = "Do you want to leave the farm?";
		noMoreDataText = "No more data.";
		// turnSuffix, playerLeft and levelSuffix start with a space so they can follow a name or a
		// number directly.
		turnSuffix = " turn";
		playerLeft = " left the table.";
		labelStats = new String[]{"Info: "};
		prefixSpecial = "Special ";
		prefixNormal = "Normal ";
		statLabels = new String[]{"Bonus: ", "Extra bonus: "};
		ownerPrefix = "Owner: ";
		positionPrefix = "Position: ";
		titleText = "Wardrobe";
		// SEPARATOR is a single space.
		SEPARATOR = " ";
		playLabel = "Pull";
		menuTitle = "Result";
		fishPath = "/fish.av";
		iconPack = "/icon.av";
		defeated = "defeated ";
		challenge = "Challenge";
		gave = "gave";
		headerLabels = new String[]{"Bonus", "Time"};
		levelSuffix = " exp";
		noticePrefix = "Friend: ";
		joinedText = "you are now friends with ";
		bagTitle = "Bag";
		offerTitle = "Gifts";
		use = "Use";
		effectMarker = "Effect";
		accept = "Accept";
		requestSent = "Friend request sent to";
		edit = "Edit";
		// The help text is one line that covers login, registration and the settings.
		helpText = "Choose Login, enter your account name and password, then choose a city. Register makes a new account. Settings sets name display, sound, connection and language.";
	}
}
